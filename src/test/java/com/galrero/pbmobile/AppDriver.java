package com.galrero.pbmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

/** Drives the program as a user would: from the launcher, with the stand-ins answering in real time. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Runs the main looper (and its delayed messages) while the stand-ins' threads reply. */
    public static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        } while (System.currentTimeMillis() < end);
    }

    /** Waits until the web view has loaded a URL with {@code part} in it and returns that URL, else the last one loaded. */
    public static String loaded(WebView web, String part, long millis) {
        LoadedUrls shadow = Shadow.extract(web);
        long end = System.currentTimeMillis() + millis;
        do {
            for (String url : shadow.urls) {
                if (url.contains(part)) {
                    return url;
                }
            }
            pump(50);
        } while (System.currentTimeMillis() < end);
        return shadow.getLastLoadedUrl();
    }

    /** Builds the activity that {@code from} started last, or null when it started none within the time. */
    public static Activity next(Activity from, long millis) {
        long end = System.currentTimeMillis() + millis;
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            pump(20);
        }
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the launcher activity and follows the start to the main screen. */
    public static PbFirstMainActivity startToMain() {
        Activity startup = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        Activity main = next(startup, 20000);
        if (!(main instanceof PbFirstMainActivity)) {
            throw new AssertionError("the start did not open the main screen: " + main);
        }
        pump(300);
        return (PbFirstMainActivity) main;
    }

    /** The texts of the visible text views under {@code v}, one per line. */
    public static String texts(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
