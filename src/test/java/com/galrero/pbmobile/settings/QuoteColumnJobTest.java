/*
 * Covers the quote-column setting screen. The first test opens it from system settings, picks the
 * futures tab, swaps the first two chosen columns by dragging, and adds the first column that can
 * be added. It then leaves and checks that the futures quote list head shows exactly the chosen
 * columns in that order. The second test builds the screen directly, adds a stock column and
 * destroys the screen, then reads the saved list from PbGlobalData. checked reads the chosen
 * names, which sit above the marker row.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Job: choose and reorder (drag) the futures quote columns; the futures quote list shows them. */
@RunWith(RobolectricTestRunner.class)
public class QuoteColumnJobTest {

    @Test
    public void chosenColumnsShowInTheQuoteList() {
        Activity main = AppDriver.startToMain();
        Activity settings = MePage.openLink(main, "pobo:pageId=805007");
        // The click starts another activity. MePage.started gives a controller for it, so the
        // screen can later be taken through pause, stop and destroy.
        settings.findViewById(R.id.rlayout_title_setting).performClick();
        ActivityController<? extends Activity> screen = MePage.started(settings);
        Activity titles = screen.get();
        MePage.tap(titles.getWindow().getDecorView(), "期货");
        ListView list = (ListView) ((FragmentActivity) titles).getSupportFragmentManager()
                .findFragmentByTag(QhTitleSettingFragment.class.getName()).getView().findViewById(R.id.dslvList);

        List<String> before = checked(list);
        MePage.drag(list, 1, 0);
        // The number of chosen rows is also the index of the marker row. For example, with 6
        // chosen, rows 0 to 5 are columns, row 6 is the marker, and row 7 (marker + 1) is the
        // first column that can be added.
        int marker = checked(list).size();
        list.getChildAt(marker + 1).findViewById(R.id.click_add).performClick();
        AppDriver.pump(100);
        List<String> chosen = checked(list);
        assertEquals(before.get(1), chosen.get(0));
        assertEquals(before.get(0), chosen.get(1));
        // Adding one column grows the chosen list by exactly one.
        assertEquals(before.size() + 1, chosen.size());

        // The back button alone is not enough here. The controller is also taken to destroy so the
        // screen's leaving steps have run before the quote list is read.
        titles.findViewById(R.id.img_public_head_left_back).performClick();
        screen.pause().stop().destroy();
        settings.finish();
        AppDriver.pump(300);

        MePage.tap(main.findViewById(R.id.llayout_bottom_panel), "行情");
        AppDriver.pump(300);
        ViewGroup head = (ViewGroup) main.findViewById(R.id.hv_head);
        List<String> shown = new ArrayList<String>();
        // The head holds cells item2 to item18, whose ids are found by name. Only visible cells
        // count, and they are kept in head order so the order chosen can be compared.
        for (int i = 2; i <= 18; i++) {
            TextView item = (TextView) head.findViewById(main.getResources().getIdentifier("item" + i, "id", main.getPackageName()));
            if (item.getVisibility() == View.VISIBLE) {
                shown.add(item.getText().toString());
            }
        }
        // Without this check, an unchanged column list would also pass the equality below.
        assertNotEquals(before, shown);
        assertEquals(chosen, shown);
    }

    @Test
    public void stockColumnsChosenAreSavedOnLeaving() {
        ActivityController<PbTitleSettingActivity> screen = Robolectric.buildActivity(PbTitleSettingActivity.class).setup();
        FragmentActivity titles = screen.get();
        MePage.tap(titles.getWindow().getDecorView(), "股票");
        ListView list = (ListView) titles.getSupportFragmentManager()
                .findFragmentByTag(StockTitleSettingFragment.class.getName()).getView().findViewById(R.id.dslvList);

        int marker = checked(list).size();
        // Same index rule as in the first test: marker + 1 is the first column that can be added.
        list.getChildAt(marker + 1).findViewById(R.id.click_add).performClick();
        AppDriver.pump(100);
        List<String> chosen = checked(list);
        assertEquals(marker + 1, chosen.size());

        // Saving is expected on leaving, so the screen is destroyed before the global data is
        // read.
        screen.pause().stop().destroy();
        AppDriver.pump(300);
        List<String> saved = new ArrayList<String>();
        // The saved list is compared by name and in order with the rows shown before leaving.
        for (PbMyTitleSetting title : PbGlobalData.getInstance().getGPTitleSettingArray_DZ()) {
            saved.add(title.name);
        }
        assertEquals(chosen, saved);
    }

    /** The names above the "可添加抬头" row. */
    private static List<String> checked(ListView list) {
        // Only children that are laid out are read, so every chosen row must be on screen. If no
        // marker row is found, every child is returned.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(R.id.headEditActivity_text)).getText().toString();
            if (name.equals("可添加抬头")) {
                break;
            }
            names.add(name);
        }
        return names;
    }
}
