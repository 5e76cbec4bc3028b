/*
 * Sets the first two average-line periods to 7 and 15 in settings and leaves with the back button.
 * It then opens the first quote in the quote tab and switches its chart to day K-lines. It reads
 * what the K-line view draws by drawing it onto a Canvas that records drawText calls. It polls
 * until the 7-period label appears and expects no 5-period label.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.KLineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: change the average-line periods; the day K-line of a futures contract draws them. */
@RunWith(RobolectricTestRunner.class)
public class AverageLineJobTest {

    @Test
    public void kLineDrawsTheChosenPeriods() {
        Activity main = AppDriver.startToMain();
        Activity settings = MePage.openLink(main, "pobo:pageId=805007");
        settings.findViewById(R.id.rlayout_average_line_setting).performClick();
        Activity lines = AppDriver.next(settings, 3000);
        // The fields of the first two rows get the new periods before the back button is pressed.
        ListView list = (ListView) lines.findViewById(R.id.listview);
        ((EditText) list.getChildAt(0).findViewById(R.id.et_average_line_value)).setText("7");
        ((EditText) list.getChildAt(1).findViewById(R.id.et_average_line_value)).setText("15");
        lines.findViewById(R.id.img_public_head_left_back).performClick();
        // Back must finish the lines screen. Settings is finished by hand so main is on top again.
        assertTrue(lines.isFinishing());
        settings.finish();

        MePage.tap(main.findViewById(R.id.llayout_bottom_panel), "行情");
        ListView quotes = (ListView) main.findViewById(R.id.listView_right);
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for the quote list to get rows.
        while (quotes.getChildCount() == 0 && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        // Clicks the first view with a click listener, searching down from the first row.
        clickable(quotes.getChildAt(0)).performClick();
        Activity detail = AppDriver.next(main, 5000);
        detail.findViewById(R.id.rb_ri_kline).performClick();

        String drawn = "";
        end = System.currentTimeMillis() + 5000;
        // Pumps before each draw so data and layout can arrive, and stops once the 7-period label
        // shows.
        while (!drawn.contains("MA7: ") && System.currentTimeMillis() < end) {
            AppDriver.pump(100);
            drawn = drawnText(MePage.find(detail.getWindow().getDecorView(), KLineView.KLineDrawView.class));
        }
        // The second period's label is checked only as "15: ", and no "MA5: " may be drawn.
        assertTrue(drawn, drawn.contains("MA7: ") && drawn.contains("15: ") && !drawn.contains("MA5: "));
    }

    /** The texts {@code v} draws, as a canvas would receive them. */
    private static String drawnText(View v) {
        // A missing or not-yet-laid-out view draws nothing. A zero width would also make
        // createBitmap throw.
        if (v == null || v.getWidth() == 0) {
            return "";
        }
        final StringBuilder out = new StringBuilder();
        // This Canvas keeps each drawText string and draws nothing. Other drawText overloads are
        // not captured.
        Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.append(text).append('\n');
            }
        };
        v.draw(canvas);
        return out.toString();
    }

    /**
     * Depth-first search for the first view with a click listener, the view itself checked first;
     * returns null if none has one.
     */
    private static View clickable(View v) {
        if (v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
