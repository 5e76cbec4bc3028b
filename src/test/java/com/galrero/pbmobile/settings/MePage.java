/*
 * Helpers for driving the me tab and the screens its web page links to. open taps the bottom
 * button and returns the page's WebView, and follow hands a link to that WebView's client as a tap
 * would. openLink combines the two with AppDriver.next to return the screen that opens. cloudLogin
 * does what the login page's script does: cloudForm posts the form to the configured cloud
 * address, and the answer goes to the page's pbESYS bridge. The other helpers find views by type
 * or text, drag list rows, tap text and build a started screen under test control.
 */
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galrero.h5browser.engine.impl.PbSYSImpl;
import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The me tab of the main screen: taps its bottom button and follows a link of main/view/my.html. */
public final class MePage {

    private MePage() {
    }

    /** Taps the bottom button "我的" and returns the me page's web view. */
    public static WebView open(Activity main) {
        tap(main.findViewById(R.id.llayout_bottom_panel), "我的");
        // The WebView is looked up by id on main, so it is the me page's view once the tab is
        // showing.
        return (WebView) main.findViewById(R.id.pbwv_setting);
    }

    /** Hands a link of my.html to the page's WebViewClient, as a tap on it would. */
    public static void follow(WebView page, String link) {
        // Calls the client's shouldOverrideUrlLoading directly, then pumps 200 ms so whatever it
        // starts gets handled.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        AppDriver.pump(200);
    }

    /** Opens the me page, follows {@code link} and builds the screen it opens. */
    public static Activity openLink(Activity main, String link) {
        follow(open(main), link);
        // next waits up to 5 s for the activity the link started.
        return AppDriver.next(main, 5000);
    }

    /** Logs in to a cloud account on the me page's 登录 link (reg/index.html) as its script does; returns the login page. */
    public static Activity cloudLogin(Activity main, String name, String pwd) {
        Activity login = openLink(main, "pobo:pageId=800001&url=reg/index.html?visitor=0");
        // The login screen's first shown WebView is the page the script runs in.
        WebView page = (WebView) find(login.getWindow().getDecorView(), WebView.class);
        // The form carries the credentials and fixed fields as the page sends them. Values are not
        // URL-encoded, so name and pwd must contain no characters that need escaping.
        JSONObject user = cloudForm(page, "loginName=" + name + "&pwd=" + pwd + "&loginType=0&orgNumber=1000&version=1.0.0.0");
        // The answer's loginUser is extended with the credentials and login type before it is
        // passed on.
        user.put("loginName", name);
        user.put("pwd", pwd);
        user.put("loginType", "0");
        ((PbSYSImpl) shadowOf(page).getJavascriptInterface("pbESYS")).sendMessageToNative("PbKey_H5_Home_Auth_Data", user.toJSONString());
        // Login is complete when the login screen finishes, polled for up to 5 s. The screen is
        // returned either way, so the caller can check it.
        long end = System.currentTimeMillis() + 5000;
        while (!login.isFinishing() && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        return login;
    }

    /**
     * What the pages reg/index.html and user/pwd.html do: the form posted to PbCommConfig.ini's cloudVer_url
     * (read through the page's pbESYS.readConfig); returns the answer's loginUser.
     */
    public static JSONObject cloudForm(WebView page, String form) {
        // Reads the config through the page's own bridge, so it sees the same file the page would.
        String ini = ((PbSYSImpl) shadowOf(page).getJavascriptInterface("pbESYS")).readConfig("conf/PbCommConfig.ini");
        // A multiline match on a line of the form "cloudVer_url = value", ignoring spaces; the
        // value ends at the first whitespace.
        Matcher m = Pattern.compile("(?m)^\\s*cloudVer_url\\s*=\\s*(\\S+)").matcher(ini);
        if (!m.find()) {
            throw new AssertionError("no cloudVer_url in PbCommConfig.ini");
        }
        try {
            // setDoOutput turns the request into a POST carrying the form body.
            HttpURLConnection c = (HttpURLConnection) new URL(m.group(1)).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes(StandardCharsets.UTF_8));
            out.close();
            // The \A delimiter makes next() return the whole body as one token.
            Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
            // Returns only loginUser; if that key is missing, the result is null.
            return (JSONObject) ((JSONObject) JSONValue.parse(in.next())).get("loginUser");
        } catch (Exception e) {
            // Any network or parse failure, including a body that is not a JSON object, becomes an
            // AssertionError carrying the cause.
            throw new AssertionError(e);
        }
    }

    /** The first shown view of the type under {@code v}. */
    public static View find(View v, Class<?> type) {
        // isShown requires this view and all its ancestors to be visible. Children are still
        // searched when v is not shown.
        if (type.isInstance(v) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen {@code from} started, built and resumed, with its lifecycle in the test's hand. */
    public static ActivityController<? extends Activity> started(Activity from) {
        // Takes the next intent recorded as started by from, removing it from Robolectric's queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class is loaded by the intent's component name, and setup runs create, start and
            // resume with that intent.
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Drags the row at {@code from} by its handle and drops it on the row at {@code to}. */
    public static void drag(ListView list, int from, int to) {
        // Positions are adapter positions, turned into child indexes by subtracting the first
        // visible position.
        View row = list.getChildAt(from - list.getFirstVisiblePosition());
        View handle = row.findViewById(R.id.drag_handle);
        int[] l = new int[2];
        int[] h = new int[2];
        list.getLocationInWindow(l);
        handle.getLocationInWindow(h);
        // The handle's centre in list coordinates. The target's middle, taken from getTop, is
        // already relative to the list.
        float x = h[0] - l[0] + handle.getWidth() / 2f;
        float y = h[1] - l[1] + handle.getHeight() / 2f;
        View target = list.getChildAt(to - list.getFirstVisiblePosition());
        float y2 = target.getTop() + target.getHeight() / 2f;
        // Events use the current uptime with 50 ms steps, so the gesture resembles a quick real
        // drag.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y2, 0));
        AppDriver.pump(100);
    }

    /** Taps the text {@code text} under {@code root}: clicks the nearest view that listens for clicks. */
    public static void tap(View root, String text) {
        // Uses the text search below, which, unlike Ui.find, does not skip hidden views.
        View v = find(root, text);
        // Climbs to the first ancestor that has a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Pumps 200 ms so the click's effects are handled before returning.
        AppDriver.pump(200);
    }

    public static View find(View v, String text) {
        // contentEquals compares against the CharSequence itself, so styled text matches on its
        // characters alone.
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
