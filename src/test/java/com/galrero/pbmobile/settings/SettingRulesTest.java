/*
 * Checks rules of the settings screens one at a time, each on a screen built directly. On the
 * futures column list, at least three columns must stay, and drags across the marker row add a
 * column but never drop one below three. An emptied moving-average period keeps its old value when
 * leaving. An emptied default quantity is not saved. On the stock-option tab, the advanced button
 * mode returned by its chooser screen is saved.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Rules of the settings screens: columns kept, emptied fields, the option tab's advanced-button mode. */
@RunWith(RobolectricTestRunner.class)
public class SettingRulesTest {

    @Test
    public void atLeastThreeColumnsStay() {
        FragmentActivity titles = Robolectric.buildActivity(PbTitleSettingActivity.class).setup().get();
        MePage.tap(titles.getWindow().getDecorView(), "期货");
        ListView list = (ListView) titles.getSupportFragmentManager().findFragmentByTag(QhTitleSettingFragment.class.getName())
                .getView().findViewById(R.id.dslvList);
        // Deletes from the top until three chosen columns are left. With 6 chosen, three deletes
        // are made.
        for (int i = checked(list).size(); i > 3; i--) {
            delete(list);
        }
        List<String> three = checked(list);
        // A fourth delete is refused, and the toast text is the only sign of that.
        delete(list);
        assertEquals("请至少保留三个抬头！", ShadowToast.getTextOfLatestToast());
        // With three chosen, the marker sits at index 3. Moving chosen row 0 to position 4, past
        // the marker, would leave two columns, so the list must stay as it was.
        MePage.drag(list, 0, 4);
        assertEquals(three, checked(list));
        // Moving the first addable row (index 4) onto the marker's place makes it chosen, which
        // gives four columns.
        MePage.drag(list, 4, 3);
        assertEquals(4, checked(list).size());
    }

    @Test
    public void anEmptiedPeriodKeepsItsValue() {
        // The first period is emptied and the fifth is set to 120. The saved value
        // "5,10,20,60,120" shows that the emptied field kept 5 and the edited one was taken.
        Activity lines = Robolectric.buildActivity(PbMyAverageLineSettingActivity.class).setup().get();
        ListView list = (ListView) lines.findViewById(R.id.listview);
        ((EditText) list.getChildAt(0).findViewById(R.id.et_average_line_value)).setText("");
        ((EditText) list.getChildAt(4).findViewById(R.id.et_average_line_value)).setText("120");
        // Leaving through the back button is what writes the periods.
        lines.findViewById(R.id.img_public_head_left_back).performClick();
        assertEquals("5,10,20,60,120", PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application", "set_ma", ""));
    }

    @Test
    public void anEmptiedNumberIsNotSaved() {
        Activity settings = Robolectric.buildActivity(PbMyTradeSettingActivity.class).setup().get();
        // The label's parent is the row, so the quantity field is found next to the label rather
        // than by its position on screen.
        View name = MePage.find(settings.getWindow().getDecorView(), "默认下单数量");
        EditText count = (EditText) ((View) name.getParent()).findViewById(R.id.et_trade_setting_value);
        count.setText("4");
        // No leave step is run, so the value is written while typing. The 4 must survive the field
        // being emptied. The default of 1 shows up if nothing was saved.
        count.setText("");
        assertEquals(4, PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QH", 1));
    }

    private static void delete(ListView list) {
        // Always deletes the top chosen row, then pumps so the list is laid out again before it is
        // read.
        list.getChildAt(0).findViewById(R.id.click_delete).performClick();
        AppDriver.pump(50);
    }

    @Test
    public void optionTabSavesTheAdvancedButtonModeChosen() {
        FragmentActivity settings = Robolectric.buildActivity(PbMyTradeSettingActivity.class).setup().get();
        MePage.tap(settings.getWindow().getDecorView(), "股票期权");
        View options = settings.getSupportFragmentManager().findFragmentByTag(PbStockOptionSettingFragment.class.getName()).getView();
        MePage.tap(options, "高级按钮显示模式");
        // Tapping the mode row opens the chooser screen. AppDriver.next waits up to 2 seconds for
        // it.
        Activity modes = AppDriver.next(settings, 2000);
        modes.findViewById(R.id.llayout_advanced_modeB).performClick();
        // The chooser's result is handed to the settings screen the way a finished screen's result
        // is delivered. Mode B must be saved as 1.
        shadowOf(settings).receiveResult(modes.getIntent(), shadowOf(modes).getResultCode(), shadowOf(modes).getResultIntent());
        assertEquals(1, PbPreferenceEngine.getInstance().getInt("MySettingConfig", "GaoJiButtonUiMode", 0));
    }

    /** The names above the "可添加抬头" row. */
    private static List<String> checked(ListView list) {
        // Same rule as QuoteColumnJobTest's checked: only laid-out rows are read, up to the marker
        // row.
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
