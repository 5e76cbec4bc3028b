/*
 * Loads the configuration that ships with the program into PbGlobalData and checks the values the
 * quote and trade pages read. The setup order matters. Preferences and the platform controller are
 * initialized first. Then pbres.zip is unpacked into the files directory. Only after that do
 * initAppComm and initAppPrivate read the files.
 */
package com.galrero.uimanager.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.platform.PbPlatMainController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The shipped configuration (assets PbMain.cfg, 1000.ini; pbres.zip with pbres/public/conf) read the way
 * AppInitializer reads it at the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbGlobalDataConfigTest {

    private PbGlobalData data;

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        PbPreferenceEngine.getInstance().init(app);
        PbPlatMainController.getInstance().initialize(app);
        // A null stored version with the flag true makes the unpack happen. Each test therefore
        // starts from the shipped files, not from a copy an earlier test may have changed.
        assertTrue(PbPlatMainController.getInstance().copyPbresConf("1.0.0", null, "pbres.zip", true));
        data = PbGlobalData.getInstance();
        data.initAppComm(app, "1.0.0");
        data.initAppPrivate(app);
    }

    @Test
    public void startReadsQuoteAndTradeConfiguration() {
        assertEquals("pbres/public/conf/PbTradeConfig.ini", data.getPbresConfPathWithFileName("PbTradeConfig.ini"));
        // Quote support is asked per type string, and types 8, 0 and 10 must all be on.
        assertTrue(data.isHQSupport("8") && data.isHQSupport("0") && data.isHQSupport("10"));
        // Market lists are compared as ordered lists, so both the entries and their order must
        // match the configuration.
        assertEquals(Arrays.asList("2000", "2100", "2200", "2300"), data.getQHMarketSet());
        assertEquals(Arrays.asList("21002"), data.getQHQQHQMarketFromMainCfg());
        assertEquals(Arrays.asList("1000", "1001"), data.getGPHQMarketFromMainCfg());
        assertEquals(Arrays.asList("3000"), data.getGJSMarketSet());
        assertEquals(Arrays.asList("8000"), data.getWPMarketSet());
        assertEquals(Arrays.asList("31004"), data.getXHMarketSet());
        assertEquals("rb2710", data.getZLHYCodeList().get(0));

        assertEquals(10, data.getWtTimeout());
        // The trade market code DCE maps to two quote markets: the futures market and the option
        // market listed above.
        assertEquals(Arrays.asList("2100", "21002"), PbTradeData.GetHQMarketsFromTradeMarket("DCE"));
        assertEquals("连续交易", data.getTradeStatus("T", true));
    }

    @Test
    public void servicesAreOnThisMachineAndVisitorsGoStraightIn() {
        // Both service addresses start with the loopback address.
        assertTrue(data.getCloudCertifyURL().startsWith("http://127.0.0.1:"));
        assertTrue(data.getTradeJSDURL().startsWith("http://127.0.0.1:"));
        assertEquals(1, data.getRegLoadType());
        assertTrue(data.isNeedCheckRegLogin("905010", true));
        assertFalse(data.isNeedCheckRegLogin("902000", true));
    }
}
