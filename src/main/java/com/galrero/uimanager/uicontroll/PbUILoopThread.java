/*
 * Moves navigation off the enqueuing threads. A worker thread blocks on PbUILoopQueue and posts
 * each command it takes to the main looper, where open looks up the class registered with addMap.
 * The page map is locked because addMap and open can run on different threads. Commands run in the
 * order they were queued. stop only interrupts the worker, so commands already posted still run.
 */
package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galrero.commutils.fileutils.PbLog;

import java.util.HashMap;

/**
 * 界面命令循环: takes PbUICommands from the queue and, on the main thread, opens the activity
 * registered for the page id (extra "pageId" added when absent), finishing the caller when asked;
 * a page registered to a dialog class is shown as that dialog over the caller.
 */
public class PbUILoopThread {
    private PbUILoopQueue queue;
    private HashMap<Integer, Class<?>> pages = new HashMap<Integer, Class<?>>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread thread;

    public PbUILoopThread(PbUILoopQueue queue) {
        this.queue = queue;
    }

    public void addMap(int pageId, Class<?> cls) {
        synchronized (pages) {
            pages.put(pageId, cls);
        }
    }

    public void start() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        final PbUICommand command = queue.getCommand();
                        // Activities are started on the main thread, so each command is handed to
                        // mainHandler rather than opened here.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                open(command);
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        }, "PbUILoopThread");
        thread.start();
    }

    public void stop() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void open(PbUICommand command) {
        Class<?> cls;
        synchronized (pages) {
            cls = pages.get(command.mPageId);
        }
        Activity from = command.mActivity;
        // This check comes first, so a registered class that is not an Activity subclass is shown
        // as a dialog and never reaches startActivity.
        if (cls != null && from != null && !Activity.class.isAssignableFrom(cls)) {
            showDialogPage(cls, from, command.mPageId);
            return;
        }
        if (cls == null || from == null) {
            PbLog.e("PbUILoopThread", "page " + command.mPageId + " not opened: " + cls);
            return;
        }
        // A caller's intent is reused and changed in place: its target class is overwritten, and a
        // pageId it already carries is kept even if it differs from mPageId.
        Intent intent = command.mIntent != null ? command.mIntent : new Intent();
        intent.setClass(from, cls);
        if (!intent.hasExtra("pageId")) {
            intent.putExtra("pageId", command.mPageId);
        }
        from.startActivity(intent);
        if (command.mFinishFrom) {
            from.finish();
        }
    }

    /**
     * A page that is a dialog, not an activity: made with its (Context) constructor over the
     * calling screen and shown with its show().
     */
    private void showDialogPage(Class<?> cls, Activity from, int pageId) {
        try {
            // getConstructor and getMethod only find public members, so the class needs a public
            // (Context) constructor and a public no-argument show(). Any failure is logged and
            // nothing is shown.
            Object page = cls.getConstructor(Context.class).newInstance(from);
            cls.getMethod("show").invoke(page);
        } catch (Exception e) {
            PbLog.e("PbUILoopThread", "page " + pageId + " not opened: " + cls + " " + e);
        }
    }
}
