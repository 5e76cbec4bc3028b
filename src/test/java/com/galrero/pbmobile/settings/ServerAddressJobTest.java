/*
 * Opens the server address page twice from the main screen. The first time is before any trade
 * login: the quote list must show one ticked server, and the trade list must show both servers
 * with none ticked. The second time follows a futures login, and only the node that account uses
 * may be ticked. ticked renders a list's rows as a bracketed, comma-separated string so the whole
 * expected list can be checked in one assertion.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.TradeLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the server address page lists the quote server in use (from the quote module) and the trade
 * servers of the trade-speed module's list; after a futures login the node that account uses is ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerAddressJobTest {

    @Test
    public void listsServersAndTicksTheOnesInUse() {
        FragmentActivity main = AppDriver.startToMain();
        Activity page = MePage.openLink(main, "pobo:pageId=805008");
        assertTrue(String.valueOf(page), page instanceof PbSystemAddressActivity);
        // The quote list keeps its server name and tick in different view ids from the trade list,
        // so the ids are passed for each list.
        assertEquals("[127.0.0.1]", ticked(page, R.id.lv_system_hq_address, R.id.tv_trade_server_name, R.id.iv_trade_select_gou, true));
        String jy = ticked(page, R.id.lv_system_jy_address, R.id.tv_system_address_ip, R.id.iv_system_address_select, false);
        assertTrue(jy, jy.contains("127.0.0.1:7000") && jy.contains("127.0.0.1:7008"));
        // Before any trade login no trade server is ticked, which gives the empty form "[]".
        assertEquals("[]", ticked(page, R.id.lv_system_jy_address, R.id.tv_system_address_ip, R.id.iv_system_address_select, true));
        page.finish();

        TradeLogin.login(main, "8", "10005", "111111");
        AppDriver.pump(500);
        // Drains the started-intent queue, so the screens opened by the login are not read when
        // the address page is opened next.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens of the login (type list, settlement statement)
        }
        page = MePage.openLink(main, "pobo:pageId=805008");
        assertTrue(String.valueOf(page), page instanceof PbSystemAddressActivity);
        // After the login exactly one node is ticked: the one this futures account connects to.
        assertEquals("[127.0.0.1:7008]", ticked(page, R.id.lv_system_jy_address, R.id.tv_system_address_ip, R.id.iv_system_address_select, true));
    }

    /** The texts of the list's rows, only those with their tick shown when {@code onlyTicked}. */
    private static String ticked(Activity page, int list, int text, int tick, boolean onlyTicked) {
        ListView rows = (ListView) page.findViewById(list);
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is built through the adapter with no view to reuse, so every row counts,
            // including those not on screen.
            View row = rows.getAdapter().getView(i, null, rows);
            if (!onlyTicked || row.findViewById(tick).getVisibility() == View.VISIBLE) {
                // The separator is added only once something follows the opening bracket. Two rows
                // give "[a, b]", and no rows give "[]".
                out.append(out.length() > 1 ? ", " : "").append(((TextView) row.findViewById(text)).getText());
            }
        }
        return out.append(']').toString();
    }
}
