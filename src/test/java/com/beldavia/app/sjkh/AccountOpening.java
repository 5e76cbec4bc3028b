/*
 * Test helpers that drive the real app under Robolectric. open() walks the launcher, login and
 * home page in the order a user does. The other methods feed the page's bridges, answer permission
 * and activity results, and wait for the scripts the app loads back. Waiting is done by polling
 * AppDriver.pump until a condition holds or a deadline passes, so a timeout returns or fails
 * instead of hanging.
 */
package com.beldavia.app.sjkh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrero.localserver.PbLocalServer;
import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Account opening as a user reaches it: from the launcher, 登录 on the me page (reg/index.html, whose script posts
 * the login form to the cloud certify service and hands its answer to pbESYS.sendMessageToNative), then 期货开户 on
 * the home page (main/index.html, pobo:pageId=800006); the account-opening page (indexnew.html) is then driven
 * through its bridges jtoJHandle and reset with the arguments its script passes. The HTTP stand-in of this
 * machine (PbLocalServer) answers the login, the channel lookup and the uploads.
 */
final class AccountOpening {

    /** A cloud account of stubs/com/galrero/localserver/localserver.txt whose mobile number has a channel. */
    static final String PHONE = "13800138000";

    private AccountOpening() {
    }

    /** Starts the program (on a phone with its SD card in), logs in on the me page and taps 期货开户 on the home page; returns the account-opening screen. */
    static MainActivity open() throws Exception {
        // The server is started and the SD card marked mounted before startToMain, so the app sees
        // both from its first moment.
        PbLocalServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's SD card
        Activity main = AppDriver.startToMain();
        click(main, "我的");
        follow((WebView) main.findViewById(R.id.pbwv_setting), "pobo:pageId=800001&url=reg/index.html?visitor=0");
        // The login link opens a new screen, obtained with AppDriver.next, on which cloudLogin
        // replays the page's login script.
        Activity login = AppDriver.next(main, 5000);
        cloudLogin(login, PHONE, "123456");
        click(main, "首页");
        follow((WebView) main.findViewById(R.id.pbwv_home_fragment), "pobo:pageId=800006");
        // A longer wait of 10 s is allowed here than for the login screen. Any other screen,
        // including null, fails with what was opened.
        Activity opening = AppDriver.next(main, 10000);
        if (!(opening instanceof MainActivity)) {
            throw new AssertionError("期货开户 opened " + opening);
        }
        return (MainActivity) opening;
    }

    /** What reg/index.html's login() does: the form post to cloudVer_url, its loginUser handed back as PbKey_H5_Home_Auth_Data. */
    private static void cloudLogin(Activity page, String name, String pwd) throws Exception {
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        // The bridge is reached by reflection because its class is not visible here. readConfig
        // returns the config text the page's script would read.
        Object sys = shadowOf(web).getJavascriptInterface("pbESYS");
        String ini = (String) sys.getClass().getMethod("readConfig", String.class).invoke(sys, "conf/PbCommConfig.ini");
        // (?m) makes ^ match at every line start, so the key is found on any line. Group 1 is the
        // URL up to the first whitespace.
        Matcher m = Pattern.compile("(?m)^\\s*cloudVer_url\\s*=\\s*(\\S+)").matcher(ini);
        if (!m.find()) {
            throw new AssertionError("no cloudVer_url in PbCommConfig.ini");
        }
        String reply = post(m.group(1), "loginName=" + name + "&pwd=" + pwd + "&loginType=0&orgNumber=1000&version=1.0.0.0");
        // The reply must hold a loginUser object, or the put below throws NullPointerException.
        // The credentials and login type are added to it before it is sent to the bridge.
        JSONObject user = (JSONObject) ((JSONObject) JSONValue.parse(reply)).get("loginUser");
        user.put("loginName", name);
        user.put("pwd", pwd);
        user.put("loginType", "0");
        Method send = sys.getClass().getMethod("sendMessageToNative", String.class, String.class);
        send.invoke(sys, "PbKey_H5_Home_Auth_Data", user.toJSONString());
        long end = System.currentTimeMillis() + 5000;
        // The login screen finishes once the app accepts the data. After 5 s the loop gives up
        // silently and open() carries on.
        while (!page.isFinishing() && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
    }

    /** The page script's jtoJHandle.callMessage(JSON.stringify(msg)). */
    static void callMessage(MainActivity page, String json) {
        page.jtoJHandle.callMessage(json);
        // pump lets the screen's posted work and replies run before the test reads them.
        AppDriver.pump(100);
    }

    /** Answers the permission request the screen has open as the system does when the user allows it (its result for the request). */
    static void allow(MainActivity page) {
        // getNextStartedActivity consumes the intent, so each request can be answered only once.
        Intent request = shadowOf(page).getNextStartedActivity();
        if (request == null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(request.getAction())) {
            throw new AssertionError("no permission request open: " + request);
        }
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Permissions are granted to the application as well as reported as granted, so later
        // permission checks pass too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        AppDriver.pump(100);
    }

    /** The last script the app ran in the page ("javascript:..."), waiting up to ms for one that contains part. */
    static String script(MainActivity page, String part, long ms) {
        long end = System.currentTimeMillis() + ms;
        String last;
        // Returns the last loaded URL even when, after the wait, it lacks part or is null, so
        // assertions print what the page actually got.
        while (((last = shadowOf(page.webView).getLastLoadedUrl()) == null || !last.contains(part))
                && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        return last;
    }

    static void pump() {
        AppDriver.pump(100);
    }

    static void follow(WebView page, String link) {
        // The return value is ignored; the link goes through the app's own WebView client as a
        // tapped link would.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        AppDriver.pump(200);
    }

    static void click(Activity activity, String text) {
        // Matches the whole text exactly. On failure the message lists every text on screen.
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no " + text + " in " + AppDriver.texts(activity.getWindow().getDecorView()));
        }
        v.performClick();
        AppDriver.pump(300);
    }

    static String get(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput turns the request into a POST with the form as its body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes(StandardCharsets.UTF_8));
        out.close();
        return read(c);
    }

    private static String read(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // getInputStream throws IOException for an HTTP error status, so a failed login or fetch
        // fails the test.
        InputStream in = c.getInputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        in.close();
        return b.toString("UTF-8");
    }

    @SuppressWarnings("unchecked")
    static <T> T find(View v, Object what) {
        // A Class argument matches by type. Anything else matches a TextView, buttons included,
        // whose text equals what.toString().
        if (what instanceof Class ? ((Class<?>) what).isInstance(v)
                : v instanceof TextView && what.toString().contentEquals(((TextView) v).getText())) {
            return (T) v;
        }
        // Children are searched depth-first in order, and the first match wins. The unchecked cast
        // means T must fit the matched view.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
