/*
 * Drives the startup quote queries and the user's wait for them. startQuery looks up the
 * PbModuleHQ module once and starts the query through PbHQStartQueryManager, unless one is already
 * in flight. A successful start arms a 30-second Timer. The Timer posts MSG_QUERY_TIMEOUT to
 * timeoutHandler, which marks the timed-out queries on the handler's thread. waitForQueryReady
 * shows a loading dialog and schedules a 10-second check that shows a hint and resends the
 * timed-out queries. notifyWhenReady ends that wait early, and the shared retryPending flag makes
 * sure only one of the two paths acts.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQStartQueryManager;

import java.util.Timer;
import java.util.TimerTask;

public class QueryTimeoutManager {
    private static final String className = QueryTimeoutManager.class.getName();

    private static final int MSG_QUERY_TIMEOUT = 12;
    private static QueryTimeoutManager instance;

    private Timer timeoutTimer = null;

    private AlertDialogBuilder hintDialog;
    private Dialog loadingDialog;
    private PbModuleObject queryModule;
    private int queryType;
    /**
     * Built with no Looper argument, so it uses the looper of the thread that creates the
     * singleton, and timeout handling runs on that thread.
     */
    private Handler timeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QUERY_TIMEOUT:
                    onQueryTimeout();
                    break;
                default:
                    break;
            }
        }
    };

    public synchronized static final QueryTimeoutManager getInstance() {
        if (instance == null) {
            instance = new QueryTimeoutManager();
        }
        return instance;
    }

    private QueryTimeoutManager() {

    }

    public boolean startQuery(int type)
    {
        boolean bQuerySuccess = false;
        // Kept in a field because setModule below reads it.
        queryType = type;

        if(queryModule==null) queryModule = new PbModuleObject();
        // If the lookup leaves mModuleObj null, it is tried again on the next call.
        if(queryModule.mModuleObj==null) PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, queryModule);
        // If a query is already running, this reports success at once and arms no new timer.
        if(PbHQStartQueryManager.getInstance().isQuering()) bQuerySuccess=true;
        else {
            PbHQStartQueryManager.getInstance().setModule(PbMobileApplication.getInstance(), queryModule, queryType);
            bQuerySuccess = PbHQStartQueryManager.getInstance().startQuery();
            if (bQuerySuccess) {
                startTimeoutTimer();
            }
        }
        return bQuerySuccess;
    }

    private void startTimeoutTimer() {
        // Clears any earlier timer so at most one timeout is pending; a retry therefore starts a
        // fresh 30-second window.
        cancelTimeoutTimer();
        timeoutTimer = new Timer();
        // Fires once after 30 * 1000 = 30000 ms. The work moves from the Timer thread to
        // timeoutHandler so that onQueryTimeout runs on the handler's looper.
        timeoutTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Ends this Timer's thread once its single task has run.
                timeoutTimer.cancel();
                Message msg = new Message();
                msg.what = MSG_QUERY_TIMEOUT;
                timeoutHandler.sendMessage(msg);
            }
        }, 30 * 1000);
    }

    private void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        timeoutTimer = null;
    }

    private void onQueryTimeout() {
        PbHQStartQueryManager.getInstance().setStatusWhenTimeout();
    }

    private void retryTimeoutQueries() {
        if (!PbHQStartQueryManager.getInstance().getTimeoutQueries().isEmpty()) {
            PbHQStartQueryManager.getInstance().sendTimeoutQueries();
            // Timed-out queries are resent only when some exist, and each resend gets its own
            // 30-second timeout.
            startTimeoutTimer();
        }
    }

    private void scheduleRetryDialog() {
        // Passing null removes every pending callback and message, so an earlier retry check and
        // any queued MSG_QUERY_TIMEOUT are dropped.
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRetryDelayElapsed();
            }
        }, 10000);
    }

    private void onRetryDelayElapsed() {
        // If notifyWhenReady has already cleared the flag, the delayed check does nothing.
        if (!retryPending) {
            return;
        }
        retryPending = false;
        dismissDialogs();
        // Dialogs are cleared first, so only the hint stays up while the queries are resent.
        if (!PbHQStartQueryManager.getInstance().isAllStartQueryReady()) {
            showTimeoutDialog();
            retryTimeoutQueries();
        }
    }

    private void showTimeoutDialog() {
        Activity activity = ActivityStack.getInstance().getTopActivity();

        if (activity != null) {
            // Any hint already showing is replaced, so at most one is visible.
            if(hintDialog!=null && hintDialog.isShowing())
            {
                hintDialog.dismiss();
                hintDialog=null;
            }
            hintDialog = new AlertDialogBuilder(activity).builder().setMessage("期权基础数据请求超时，请稍后重试").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            hintDialog.show();
        }
    }

    protected void showLoadingDialog() {
        Activity activity = ActivityStack.getInstance().getTopActivity();

        if (activity != null)
        {
            // dismissDialogs nulls a showing loading dialog, so a new one is built for the current
            // top activity. A dialog that exists but is not showing is reused as it is.
            dismissDialogs();
            if (loadingDialog == null) {
                loadingDialog = new Dialog(activity, R.style.ProgressDialogStyle);
                loadingDialog.setContentView(R.layout.pb_qiquan_loading);
                loadingDialog.setCancelable(false);
            }
            loadingDialog.show();
        }
    }

    protected void dismissDialogs()
    {
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
            loadingDialog=null;
        }

        if(hintDialog!=null && hintDialog.isShowing())
        {
            hintDialog.dismiss();
            hintDialog=null;
        }
    }

    public interface ReadyCallback {
        void onReady();
    }

    /**
     * Set by waitForQueryReady when not ready, and cleared by whichever of onRetryDelayElapsed or
     * notifyWhenReady runs first.
     */
    boolean retryPending = false;

    /**
     * Returns true only when the network is up and the queries are not all ready. With no network
     * it returns false and shows nothing.
     */
    public boolean waitForQueryReady() {
        boolean hasError = false;
        if (PbGlobalData.getInstance().getNetWorkStatus()) {
            if (!PbHQStartQueryManager.getInstance().isAllStartQueryReady()) {
                retryPending = true;
                showLoadingDialog();
                scheduleRetryDialog();
            } else {
                retryPending = false;
            }
            hasError = retryPending;
        }
        return hasError;
    }

    /**
     * Acts only when the queries are ready and a wait is pending. It then runs the callback and
     * cancels the scheduled retry check.
     */
    public void notifyWhenReady(ReadyCallback callback) {
        if (PbHQStartQueryManager.getInstance().isAllStartQueryReady()) {
            if (retryPending) {
                retryPending = false;
                dismissDialogs();
                if (callback != null) {
                    callback.onReady();
                }
                timeoutHandler.removeCallbacksAndMessages(null);
            }
        }
    }
}
