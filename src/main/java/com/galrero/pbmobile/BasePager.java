/*
 * Base for pager pages: the constructor stores the activity and inflates a shared layout, and
 * subclasses fill its content frame and supply loadData and refreshData.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public abstract class BasePager {
    public Activity activity;
    public View rootView;
    public FrameLayout contentFrame;

    //在子类中重写
    public abstract void refreshData();

    public abstract void loadData();

    public BasePager(Activity activity) {
        this.activity = activity;
        // Runs inside the constructor, so a subclass override executes before that subclass's own
        // fields are initialized.
        initView();
    }

    public void initView() {
        rootView = View.inflate(activity, R.layout.pb_hq_base_pager, null);
        contentFrame = (FrameLayout) rootView.findViewById(R.id.fl_content);
    }

    public View getRootView() {
        return rootView;
    }
}
