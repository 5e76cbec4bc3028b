/*
 * Helpers that drive the trade screens under Robolectric as a user would. Taps go to visible views
 * found by their exact text. Typing goes through the app's popup key pads, found among the window
 * manager's views by the field's window token. Screens started by a tap are built, paused and
 * resumed through Instrumentation. Time moves on through AppDriver.pump or through step, which
 * runs one due main-looper task or moves the clock 1 ms, so waits for a fragment or a web address
 * are checked after every task.
 */
package com.galrero.pbmobile.trade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

import java.util.List;

/**
 * Trade login as a user does it, for job tests that need a logged-in trade account.
 *
 * <pre>
 *   PbFirstMainActivity main = AppDriver.startToMain();
 *   TradeGuideFragment guide = TradeLogin.login(main, "8", "10005", "111111");
 * </pre>
 * {@link #login} taps the bottom bar's 交易 tab, picks the login type in the type list (PbTradeLeiXingActivity,
 * by its name, e.g. 期货交易), types account and password on the app's own key pads (the popups the fields open)
 * and taps 登录; it returns the trade guide page once it shows (AssertionError with the screen's texts if it does
 * not within 15 s). Login types and accounts of the trade stand-in (stubs/com/galrero/tradeModule/accounts.txt,
 * password 111111): "0" 10001 stock, "5" 10002 margin, "6" 10003 stock options, "7" 10004 gold, "8" 10005
 * futures, "10" 10006 spot; the futures login opens the settlement statement screen too (first login of the day).
 * The smaller steps are public for tests of the login page itself: {@link #openLoginPage}, {@link #chooseType} and
 * {@link #pickResult} (a list screen started for a result), {@link #typeInto}, {@link #fill}, {@link #open} (a tap
 * that opens a screen, the opener paused) and {@link #resume}, {@link #backToMain} (a page of the main screen opened
 * from a screen above it), {@link #waitFor}/{@link #shown} (a fragment showing), {@link #assertGuidePage}.
 */
public final class TradeLogin {

    private TradeLogin() {
    }

    /** Logs in from the main screen and returns the trade guide page shown after it. */
    public static TradeGuideFragment login(FragmentActivity main, String loginType, String account, String password) {
        // openLoginPage taps 交易 first, fill then types the fields and taps 登录, and the guide is
        // awaited for up to 15 s.
        fill(main, openLoginPage(main), loginType, account, password);
        TradeGuideFragment guide = waitFor(main, TradeGuideFragment.class, 15000);
        // waitFor returns null on timeout, so the screen's texts go into the error.
        if (guide == null) {
            throw new AssertionError("no trade guide page after login: " + AppDriver.texts(main.getWindow().getDecorView()));
        }
        return guide;
    }

    /** On a login page shown by host: picks the type, types account and password on the key pads, taps 登录. */
    public static void fill(FragmentActivity host, TradeLoginFragment page, String loginType, String account, String password) {
        chooseType(host, page, loginType);
        View root = page.getView();
        typeInto(root.findViewById(R.id.edit_zhanghu), account);
        typeInto(root.findViewById(R.id.edit_mima), password);
        root.findViewById(R.id.btn_trade_login).performClick();
    }

    /** Taps view (on screen from) and returns the screen it opens, with from paused as a phone does. */
    public static Activity open(Activity from, View view) {
        view.performClick();
        // The opener is paused as the system would pause it; AppDriver.next then waits up to 5 s
        // for the started screen and gives null if there is none.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        Activity next = AppDriver.next(from, 5000);
        if (next == null) {
            throw new AssertionError("tapping " + view + " opened no screen");
        }
        return next;
    }

    /** Back on screen after the screens it opened closed: resumes it (pump or wait after it). */
    public static void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    /**
     * A screen on top of the main screen opened a main-screen page (PbUICommand to a page of PbFirstMainActivity):
     * the intent goes to the running main screen (onNewIntent, as with launchMode singleTask), which resumes.
     */
    public static void backToMain(Activity from, Activity main) {
        long end = System.currentTimeMillis() + 5000;
        Intent intent;
        // The main-screen intent may be sent from a posted task, so the looper is pumped in 20 ms
        // steps for up to 5 s until the from screen has started something.
        while ((intent = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            AppDriver.pump(20);
        }
        // The started intent must name main's own class; nothing started, or another screen,
        // fails.
        if (intent == null || !intent.getComponent().getClassName().equals(main.getClass().getName())) {
            throw new AssertionError("no main screen page opened: " + intent);
        }
        // The intent goes to the running main screen through onNewIntent, with no new main screen
        // built, and main is then resumed.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, intent);
        resume(main);
    }

    /** The fragment of the class once it shows on activity (looked for after each task), or null after ms. */
    public static <T extends Fragment> T waitFor(FragmentActivity activity, Class<T> c, long ms) {
        long end = System.currentTimeMillis() + ms;
        T f;
        // step runs one task per pass, so the fragment is seen right after the task that shows it;
        // on timeout the last look, null, is returned.
        while ((f = shown(activity, c)) == null && System.currentTimeMillis() < end) {
            step();
        }
        return f;
    }

    /** Taps the 交易 tab of the bottom bar and returns the login page it shows. */
    public static TradeLoginFragment openLoginPage(FragmentActivity main) {
        // 交易 is found by exact text anywhere visible in the main window, which is the bottom bar's
        // tab.
        click(main.getWindow().getDecorView(), "交易");
        TradeLoginFragment page = waitFor(main, TradeLoginFragment.class, 5000);
        if (page == null) {
            throw new AssertionError("the 交易 tab shows no login page");
        }
        return page;
    }

    /** Picks a login type ("0", "5", "6", "7", "8", "10") in the type list the type row opens. */
    public static void chooseType(FragmentActivity main, TradeLoginFragment page, String loginType) {
        View row = page.getView().findViewById(R.id.rlayout_jiaoyileixing);
        // When the type row is not visible, nothing is picked and the page keeps the type it
        // shows.
        if (row.getVisibility() != View.VISIBLE) {
            return;
        }
        row.performClick();
        // typeName turns the code into the text of the list row.
        pickResult(main, typeName(loginType));
    }

    /** In the list screen (type or server) the page started for a result, taps the item named so, returns the result. */
    public static void pickResult(FragmentActivity main, String name) {
        // Takes the next for-result start that the shadow recorded; a page that started nothing
        // fails here.
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        if (req == null) {
            throw new AssertionError("no list screen opened");
        }
        // Main is paused, and the list screen is built from the recorded intent and fully set up,
        // so its adapter is filled.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        Activity list;
        try {
            list = Robolectric.buildActivity(Class.forName(req.intent.getComponent().getClassName()).asSubclass(Activity.class), req.intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        ListView lv = (ListView) find(list.getWindow().getDecorView(), ListView.class);
        int pos = -1;
        // Rows are built through the adapter, so rows off screen are searched too. The first row
        // whose texts contain name wins, which is a substring match, not an exact one.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View item = lv.getAdapter().getView(i, null, lv);
            if (AppDriver.texts(item).contains(name)) {
                pos = i;
                break;
            }
        }
        if (pos < 0) {
            throw new AssertionError(name + " not in the list");
        }
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        // receiveResult passes the list screen's result code and data to main's onActivityResult,
        // matched to the recorded request intent.
        shadowOf(main).receiveResult(req.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Main is resumed and pumped for 100 ms so the page applies the chosen item.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppDriver.pump(100);
    }

    /** Touches the field (which opens the app's key pad) and taps the pad's keys for each character of text. */
    public static void typeInto(View field, String text) {
        long t = SystemClock.uptimeMillis();
        // the touch falls outside the pads open on that screen: the window manager tells them so (they close)
        for (View w : pads(field)) {
            w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 1, 1, 0));
        }
        // A down/up pair at (1,1) with one timestamp is a tap on the field, and the pump lets the
        // pad popup show.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        AppDriver.pump(50);
        // Pads are looked up again after the tap; the last one is the newest, the pad this field
        // opened.
        List<View> pads = pads(field);
        if (pads.isEmpty()) {
            throw new AssertionError("touching the field opened no key pad");
        }
        for (char c : text.toCharArray()) {
            // Each character is a key tapped by its exact text on that pad.
            click(pads.get(pads.size() - 1), String.valueOf(c));
        }
    }

    /** The popup windows showing over the field's screen, in the order they were shown. */
    private static List<View> pads(View field) {
        List<View> pads = new ArrayList<>();
        // A popup's decor view counts when it is shown and its token is the field's window token,
        // so only pads over the field's own screen are returned.
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (w.getClass().getName().contains("PopupDecorView") && w.isShown()
                    && ((WindowManager.LayoutParams) w.getLayoutParams()).token == field.getWindowToken()) {
                pads.add(w);
            }
        }
        return pads;
    }

    /**
     * Checks that the guide page loads the H5 page of a login type (e.g. "future/index.html"): runs the main
     * looper one task at a time and looks at the page address after each, since the page's script callbacks
     * (javascript: loads) follow the page load at once. Call it right after the guide shows or resumes.
     */
    public static void assertGuidePage(TradeGuideFragment guide, String page) {
        WebView web = guide.getView().findViewById(R.id.pbwv_trade_guide);
        long end = System.currentTimeMillis() + 5000;
        // getUrl is null before any load; the 5 s limit is checked before each step, and the error
        // gives the last address.
        while (web.getUrl() == null || !web.getUrl().endsWith(page)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the guide did not load " + page + ", last: " + web.getUrl());
            }
            step();
        }
    }

    /** Runs the main looper's next due task, or lets 1 ms pass (for the stand-ins' threads and the clock). */
    private static void step() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The time is zero when no task is queued; otherwise it is the uptime at which the next
        // task is due.
        Duration next = looper.getNextScheduledTaskTime();
        // A due task runs alone. Otherwise the test thread sleeps 1 ms so other threads can
        // deliver, and the shadow clock moves 1 ms so delayed tasks come due. For example, a task
        // due at 1005 with the clock at 1000 runs after five such steps.
        if (!next.isZero() && next.toMillis() <= SystemClock.uptimeMillis()) {
            looper.runOneTask();
        } else {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
    }

    /** The visible fragment of the class on the activity, or null. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> c) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A fragment counts only when it is added, not hidden and has a view, and the first
            // such fragment in the manager's list is returned.
            if (c.isInstance(f) && f.isAdded() && !f.isHidden() && f.getView() != null) {
                return c.cast(f);
            }
        }
        return null;
    }

    /** The name the type list shows for a login type. */
    public static String typeName(String loginType) {
        // Codes 0, 5, 6, 7 and 8 have their own names; every other code, 10 included, maps to
        // 现货交易.
        switch (loginType) {
            case "0": return "普通沪深交易";
            case "5": return "融资融券交易(信用交易)";
            case "6": return "股票期权交易";
            case "7": return "黄金交易";
            case "8": return "期货交易";
            default: return "现货交易";
        }
    }

    /** Clicks the visible view under root whose text is exactly text. */
    public static void click(View root, String text) {
        // find matches the full text of a visible TextView depth-first, and Buttons count because
        // they are TextViews.
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("nothing to tap named " + text + " in:\n" + AppDriver.texts(root));
        }
        v.performClick();
        // Ten milliseconds of pumping lets the work posted by the tap run before the next step.
        AppDriver.pump(10);
    }

    /**
     * Depth-first search that skips any view that is not VISIBLE, together with its whole subtree.
     * A Class in what matches views by type; anything else is compared with a TextView's full
     * text.
     */
    private static View find(View v, Object what) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (what instanceof Class ? ((Class<?>) what).isInstance(v)
                : v instanceof TextView && what.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
