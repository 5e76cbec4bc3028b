/*
 * Helpers that read and act on the UI as a user would. dialogTexts reads the latest showing
 * dialog, tap finds a visible text and clicks the nearest clickable view, and waitFor pumps the
 * looper until a condition holds. All of them go through AppDriver, so real time passes while the
 * main looper runs.
 */
package com.galrero.pbmobile;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** What the user sees and taps: texts of the latest dialog, a tap on a text, a wait for a condition. */
public final class Screens {

    private Screens() {
    }

    /** The texts of the dialog shown last, or "" when none is showing. */
    public static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A null or dismissed dialog gives "" rather than failing.
        return d == null || !d.isShowing() ? "" : AppDriver.texts(d.getWindow().getDecorView());
    }

    /** Taps the visible view showing {@code text} under {@code root} (or the nearest parent that takes clicks). */
    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in:\n" + AppDriver.texts(root));
        }
        // Walks up from the text view to the first view with a click listener; when none has one,
        // the top view reached is clicked. pump then lets the click's work run.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppDriver.pump(100);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals needs the exact text, and the first visible match in depth-first order is
        // used.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Pumps the main looper until {@code condition} holds; fails after {@code millis}. */
    public static void waitFor(long millis, String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + millis;
        try {
            // The condition is checked before the clock, so a condition already true returns at
            // once without pumping.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                AppDriver.pump(50);
            }
        } catch (AssertionError e) {
            // AssertionError is rethrown as it is, so timeouts and failures inside the condition
            // are not wrapped; any other exception is wrapped in RuntimeException.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
