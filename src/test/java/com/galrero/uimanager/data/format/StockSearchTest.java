/*
 * start() first initialises preferences, platform resources and global data. It then loads the
 * test markets into PbHQDataManager and builds the search array from their name tables. search()
 * hands that array and a key to the StockSearch singleton, which answers through a listener. It
 * then pumps the main looper until the answer comes, so each test reads results as if the search
 * were synchronous.
 */
package com.galrero.uimanager.data.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQDataManagerTestData;
import com.galrero.uimanager.data.PbStockSearchDataItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The search list built from the name tables (names with their pinyin initials) and searched the
 * way the search page does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockSearchTest {

    private ArrayList<PbStockSearchDataItem> items;
    private Activity activity;

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        PbPreferenceEngine.getInstance().init(app);
        PbPlatMainController.getInstance().initialize(app);
        PbPlatMainController.getInstance().copyPbresConf("1.0.0", null, "pbres.zip", true);
        PbGlobalData.getInstance().initAppComm(app, "1.0.0");
        PbHQDataManagerTestData.loadMarkets(PbHQDataManager.getInstance());
        // Built only after loadMarkets, so the array holds the test markets' names and codes.
        PbGlobalData.getInstance().updateSearchCodeArray();
        items = PbGlobalData.getInstance().getSearchCodeArray();
        // The search is given a live activity: a plain Robolectric one taken through its setup
        // lifecycle.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ArrayList<PbStockSearchDataItem> search(String key) throws Exception {
        // A one-element array lets the anonymous listener store the list, since a captured local
        // must be effectively final.
        final ArrayList<PbStockSearchDataItem>[] result = new ArrayList[1];
        // The listener is set on the shared singleton on every call, replacing the one from the
        // previous search.
        StockSearch.getInstance().setListener(new StockSearch.ResultListener() {
            @Override
            public void onResultsReady(ArrayList<PbStockSearchDataItem> list) {
                result[0] = list;
            }
        });
        StockSearch.getInstance().search(items, key, activity);
        // Up to 200 rounds of 10 ms, about two seconds. Each round idles the main looper so a
        // result posted there is delivered. assertNotNull then fails if none came.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        return result[0];
    }

    @Test
    public void namesCarryTheirPinyinInitials() {
        for (PbStockSearchDataItem item : items) {
            if ("600519".equals(item.code)) {
                // GZMT are the pinyin initials of 贵州茅台.
                assertEquals("GZMT", item.jianpin);
                return;
            }
        }
        // Reached only when the loop found no item with that code.
        throw new AssertionError("600519 is not in the search list");
    }

    @Test
    public void lettersMatchInitialsAndCodesDigitsMatchCodeEnds() throws Exception {
        // Lower-case letters still find the name, so initials match regardless of case.
        assertEquals("贵州茅台", search("gzmt").get(0).name);
        // PFYX must find 浦发银行, so the initials take X for 行.
        assertEquals("浦发银行", search("PFYX").get(0).name);
        // Letters also match contract codes: CU must rank cu2707 first.
        assertEquals("cu2707", search("CU").get(0).code);
        ArrayList<PbStockSearchDataItem> byDigits = search("519");
        // Digits match only the end of a code, so "519" gives exactly one item.
        assertEquals(1, byDigits.size());
        assertEquals("600519", byDigits.get(0).code);
    }
}
