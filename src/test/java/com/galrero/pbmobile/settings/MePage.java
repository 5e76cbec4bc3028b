package com.galrero.pbmobile.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The me tab of the main screen: taps its bottom button and follows a link of main/view/my.html. */
public final class MePage {

    private MePage() {
    }

    /** Taps the bottom button "我的" and returns the me page's web view. */
    public static WebView open(Activity main) {
        tap(main.getWindow().getDecorView(), "我的");
        return (WebView) main.findViewById(R.id.pbwv_setting);
    }

    /** Hands a link of my.html to the page's WebViewClient, as a tap on it would. */
    public static void follow(WebView page, String link) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        AppDriver.pump(200);
    }

    /** Opens the me page, follows {@code link} and builds the screen it opens. */
    public static Activity openLink(Activity main, String link) {
        follow(open(main), link);
        return AppDriver.next(main, 5000);
    }

    /** The screen {@code from} started, built and resumed, with its lifecycle in the test's hand. */
    public static ActivityController<? extends Activity> started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Drags the row at {@code from} by its handle and drops it on the row at {@code to}. */
    public static void drag(ListView list, int from, int to) {
        View row = list.getChildAt(from - list.getFirstVisiblePosition());
        View handle = row.findViewById(R.id.drag_handle);
        int[] l = new int[2];
        int[] h = new int[2];
        list.getLocationInWindow(l);
        handle.getLocationInWindow(h);
        float x = h[0] - l[0] + handle.getWidth() / 2f;
        float y = h[1] - l[1] + handle.getHeight() / 2f;
        View target = list.getChildAt(to - list.getFirstVisiblePosition());
        float y2 = target.getTop() + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y2, 0));
        AppDriver.pump(100);
    }

    /** Taps the text {@code text} under {@code root}: clicks the nearest view that listens for clicks. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppDriver.pump(200);
    }

    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
