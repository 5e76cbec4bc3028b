/*
 * Static helpers that let the job tests act on the view tree by visible text or by id rather than
 * by view references. find and shown walk the tree depth first and skip any branch whose root is
 * not VISIBLE, so hidden tabs and pages never match. click and clickRow turn a found text into the
 * click a finger would produce. await and rows let tests poll the app's later updates through
 * AppDriver.pump.
 */
package com.galrero.pbmobile.hq;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;

/** Finding views as a user sees them, for the quote, search and self-selected job tests. */
public final class Ui {

    private Ui() {
    }

    /** The first visible text view under root showing exactly text, or null. */
    public static TextView find(View root, String text) {
        // A GONE or INVISIBLE view hides its whole subtree, so the search stops here. The
        // visibility of ancestors above root is not checked.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match exactly, so a view showing "涨幅榜 更多" would not match "涨幅榜".
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Searches depth first in child order, so the earliest match in layout order wins.
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view under root with the id, or null. */
    public static View shown(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing text, or its nearest parent that takes clicks. */
    public static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("nothing shows " + text + ":\n" + AppDriver.texts(root));
        }
        // Climbs to the nearest ancestor that has an OnClickListener, since a label often sits
        // inside a clickable row. If no ancestor has one, it clicks the topmost View it reached.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Taps the row of list that shows text, as the list hands a tap to its item click listener. */
    public static void clickRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, text) != null) {
                // The children are only the rows on screen, so the first visible position is added
                // to get the adapter position. For example, child 2 with first visible 5 is
                // position 7.
                int position = list.getFirstVisiblePosition() + i;
                // performItemClick calls the list's item click listener, not the row's own click
                // handlers.
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + text + ":\n" + AppDriver.texts(list));
    }

    /** The texts of each row on show in list, one string a row. */
    public static java.util.List<String> rows(AbsListView list) {
        // Reads only the rows currently laid out as children; adapter items that are off screen
        // are absent.
        java.util.List<String> rows = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(AppDriver.texts(list.getChildAt(i)));
        }
        return rows;
    }

    /** Pumps until root shows text; fails after ms. */
    public static TextView await(View root, String text, long ms) {
        long end = System.currentTimeMillis() + ms;
        TextView found;
        // Checks before looking at the deadline, so a text that is already shown returns without
        // pumping.
        while ((found = find(root, text)) == null) {
            // Fails with root's visible texts, to show what the screen held instead.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + text + " within " + ms + " ms:\n" + AppDriver.texts(root));
            }
            AppDriver.pump(100);
        }
        return found;
    }
}
