/*
 * Test helpers for the order pages. They read the newest window a popup opens and pump until a
 * view shows the expected text. They collect visible texts, including every list row as its
 * adapter draws it. They also walk the futures and gold order pages through login, choosing a
 * contract and opening a holding row's menu. The waits pump AppDriver in 50 ms steps until a
 * condition holds or a time limit passes, then return what they have instead of failing, so
 * callers assert on the result.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;

import java.util.List;

/** Steps shared by the trade page job tests. */
final class TradeOrders {

    private TradeOrders() {
    }

    /** The content of the window shown last (a popup: key pad, drop-down list). */
    static View lastWindow() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The last view held by the window manager is taken as the newest window.
        View v = windows.get(windows.size() - 1);
        // Single-child wrappers are peeled off to reach the popup's content. AdapterView is
        // excluded because a list with one row also has one child and would otherwise be stepped
        // into.
        while (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() == 1 && !(v instanceof AdapterView)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return v;
    }

    /** Pumps until the text view shows text matching regex (or 10 s pass) and returns its text. */
    static String await(TextView view, String regex) {
        long end = System.currentTimeMillis() + 10000;
        // matches requires the whole text to fit the regex. On timeout the current text is
        // returned unchecked.
        while (!view.getText().toString().matches(regex) && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        return view.getText().toString();
    }

    /** From the start, signed in to the futures account 10005, the futures order page (guide link 下单). */
    static android.support.v4.app.FragmentActivity futuresOrderPage() {
        com.galrero.pbmobile.home.PbFirstMainActivity main = AppDriver.startToMain();
        // Type 8 is the one the login job test pairs with the future pages.
        TradeLogin.login(main, "8", "10005", "111111");
        return (android.support.v4.app.FragmentActivity) GuideLink.open(main, "future", "下单");
    }

    /** The texts under root once they hold text, or after five seconds. */
    static String awaitTexts(View root, String text) {
        long end = System.currentTimeMillis() + 5000;
        // Uses this class's texts, so list rows under root count. The texts are returned even if
        // the wanted text never appeared.
        while (!texts(root).contains(text) && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        return texts(root);
    }

    /** On the futures order page: taps the contract box, types code and taps the first entry of the list it opens. */
    static void pickContract(Activity page, String code) {
        AutoCompleteTextView contract = page.findViewById(R.id.tv_contract_name);
        contract.performClick();
        // Setting the text starts the box's filter, and the pump lets it finish before the list is
        // shown.
        contract.setText(code);
        AppDriver.pump(300);
        contract.showDropDown(); // as the filter does when the window has focus
        // The drop-down is the newest window, so lastWindow yields its ListView. A cast error here
        // means no list opened.
        ListView list = (ListView) lastWindow();
        // The row view is built from the adapter instead of being found on screen. Position 0 and
        // id 0 go to the list's item-click listener.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppDriver.pump(500);
    }

    /** The first view of the class under root, or null. */
    static <T extends View> T find(View root, Class<T> c) {
        // The search is depth-first with the parent checked before its children, so the first
        // match in that order wins.
        if (c.isInstance(root)) {
            return c.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible texts under root, the rows of its lists included as their adapters draw them. */
    static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Rows are drawn fresh from the adapter for every item, so rows outside the visible area
        // are included. Each row is flattened to one line. The list's own children are not
        // visited, so no row is counted twice.
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                out.append(AppDriver.texts(list.getAdapter().getView(i, null, list)).replace('\n', ' ')).append('\n');
            }
            return;
        }
        // Empty text views add nothing, and every other text view adds one line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Logs in to gold account 10004, opens its order page on 黄金延期, taps the holding row (2 lots) and then
     * the row menu's icon {@code menuIcon}; returns the holdings list.
     */
    public static ListView goldHoldingMenu(com.galrero.pbmobile.home.PbFirstMainActivity main, int menuIcon) {
        TradeLogin.login(main, "7", "10004", "111111");
        Activity page = GuideLink.open(main, "gold", "下单");
        // Opens the contract chooser, whose list is then looked up in the newest window.
        page.findViewById(R.id.gjs_jy_option_choose).performClick();
        ListView contracts = lastWindow().findViewById(R.id.zq_shijailist);
        // Position 1 is the second entry, which the assertion below expects to be 黄金延期.
        contracts.performItemClick(contracts.getAdapter().getView(1, null, contracts), 1, 1);
        // Two decimals in the bid price show that quotes for the chosen contract have arrived.
        await(page.findViewById(R.id.pb_gjs_bid_price), "\\d+\\.\\d\\d");
        ListView holds = page.findViewById(R.id.pb_qq_trade_cc_listview);
        org.junit.Assert.assertTrue(texts(holds), texts(holds).startsWith("黄金延期 2 2 "));
        // Each tap builds a fresh row view from the adapter. The second view shows menuIcon's
        // state only if the adapter kept what the first tap set.
        holds.getAdapter().getView(0, null, holds).findViewById(R.id.qq_trade_cc_layout).performClick();
        AppDriver.pump(100);
        holds.getAdapter().getView(0, null, holds).findViewById(menuIcon).performClick();
        AppDriver.pump(100);
        return holds;
    }
}
