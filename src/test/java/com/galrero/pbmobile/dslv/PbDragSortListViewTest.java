package com.galrero.pbmobile.dslv;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Dragging in the self-selected edit list: by a row's handle a drop moves it, a wide sideways swipe removes it, elsewhere nothing. */
@RunWith(RobolectricTestRunner.class)
public class PbDragSortListViewTest {

    private PbDragSortListView list;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new PbDragSortListView(activity);
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return 4;
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(activity);
                TextView name = new TextView(activity);
                name.setText("row " + position);
                row.addView(name, new LinearLayout.LayoutParams(0, 100, 1));
                ImageView handle = new ImageView(activity);
                handle.setId(R.id.drag_handle);
                row.addView(handle, new LinearLayout.LayoutParams(60, 100));
                return row;
            }
        });
        list.setDropListener(new PbDragSortListView.DropListener() {
            public void drop(int from, int to) {
                events.add("drop " + from + "->" + to);
            }
        });
        list.setRemoveListener(new PbDragSortListView.RemoveListener() {
            public void remove(int which) {
                events.add("remove " + which);
            }
        });
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void handleDragDropsOnTheRowUnderTheFinger() {
        float handleX = list.getWidth() - 30;
        gesture(handleX, 50, handleX, 250);
        assertEquals("[drop 0->2]", events.toString());
    }

    @Test
    public void wideSidewaysSwipeRemovesTheRow() {
        float handleX = list.getWidth() - 30;
        gesture(handleX, 150, handleX - list.getWidth() * 0.6f, 150);
        assertEquals("[remove 1]", events.toString());
    }

    @Test
    public void touchOffTheHandleDragsNothing() {
        gesture(20, 50, 20, 250);
        assertEquals("[]", events.toString());
    }

    private void gesture(float x, float y, float toX, float toY) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
