/*
 * Starts the app to the main screen, taps each bottom-bar label in turn, and after each tap reads
 * the fragment manager to find the one visible fragment. It then sends two back presses: the first
 * only shows a toast, and the second finishes the activity.
 */
package com.galrero.pbmobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.Screens;
import com.galrero.pbmobile.hq.QiHuoFragment;
import com.galrero.pbmobile.selfstock.MyStockFragment;
import com.galrero.pbmobile.settings.MyAccountFragment;
import com.galrero.pbmobile.trade.TradeLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: each tab of the bottom bar opens its screen; back twice leaves the program. */
@RunWith(RobolectricTestRunner.class)
public class BottomBarJobTest {

    @Test
    public void tabsThenBackTwice() {
        PbFirstMainActivity main = AppDriver.startToMain();
        View bar = main.findViewById(R.id.llayout_bottom_panel);
        assertEquals(HomeFragment.class, shown(main));
        // tabs and screens are parallel arrays, and the order ends on 首页, so the back presses
        // below are sent while the home fragment is shown.
        String[] tabs = {"自选", "行情", "交易", "发现", "我的", "首页"};
        Class<?>[] screens = {MyStockFragment.class, QiHuoFragment.class, TradeLoginFragment.class, NewsFragment.class,
                MyAccountFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            Screens.tap(bar, tabs[i]);
            AppDriver.pump(200);
            // The tab label is the assert message, so a failure names the tab that opened the
            // wrong fragment.
            assertEquals(tabs[i], screens[i], shown(main));
        }

        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    private static void back(PbFirstMainActivity main) {
        // Only ACTION_DOWN is dispatched and no ACTION_UP follows, so the activity has to act on
        // the down event for these asserts to hold.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.pump(50);
    }

    /** The class of the one fragment the main screen shows. */
    private static Class<?> shown(PbFirstMainActivity main) {
        // getFragments can hold null entries, hence the null check. A second visible fragment
        // fails the assert, and the method returns null when no fragment is visible.
        Class<?> c = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                assertEquals("one screen at a time", null, c);
                c = f.getClass();
            }
        }
        return c;
    }
}
