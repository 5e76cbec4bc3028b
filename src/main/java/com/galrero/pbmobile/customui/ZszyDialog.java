/*
 * Wraps an Android Dialog that lists stop-loss/take-profit condition orders from a JSON array.
 * Calls must follow this order: the constructor caches the default display, create inflates the
 * layout and builds the dialog, bindAdapter attaches a ConditionOrderAdapter, and only then show,
 * refresh and dismiss. create must run before show, since show uses dialog without a null check.
 * isShowing and dismiss check for null and are harmless before create.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import net.minidev.json.JSONArray;

/**
 * 止损止盈条件单Dialog
 */
public class ZszyDialog {
    private Context context;
    private Dialog dialog;
    private ListView listView;

    private ConditionOrderAdapter adapter;

    private Display display;
    private Handler handler;

    /**
     * 构造方法
     *
     * @param context   上下文
     * @param _handler  Handler
     */
    public ZszyDialog(Context context, Handler _handler) {
        this.context = context;
        handler = _handler;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * 初始化Dialog
     */
    public ZszyDialog create() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.pb_zszy_dialog, null);

        listView = (ListView) view.findViewById(R.id.lv_zszy);

        dialog = new Dialog(context, R.style.AlertDialogStyle);

        // Width is 90% of the display width, truncated to whole pixels. For example, a 1080 px
        // display gives 972 px; the height wraps the content.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) (display.getWidth() * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, param);

        return this;
    }

    /**
     * 绑定adapter
     *
     * @param _handler  Handler
     * @param _configList   数据类
     */
    public ZszyDialog bindAdapter(Handler _handler, JSONArray _configList) {
        // If any argument is null, the previously bound adapter, or none, stays in place.
        if (null != listView && null != _handler && null != _configList) {
            adapter = new ConditionOrderAdapter(context, _configList, _handler);
            listView.setAdapter(adapter);
        }
        return this;
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        // Refreshes only while an adapter is bound and the dialog is visible; otherwise the call
        // does nothing.
        if (adapter != null && isShowing()) {
            ListView listView = (ListView) dialog.findViewById(R.id.lv_zszy);
            ((ConditionOrderAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    public void show() {
        // The dialog is not shown for an Activity that is finishing, because showing a dialog over
        // a closing window can throw.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }
        } else {
            dialog.show();
        }
    }

    public boolean isShowing() {
        boolean ret = false;
        // Returns false before create has built the dialog.
        if (dialog != null && dialog.isShowing()) {
            ret = true;
        }
        return ret;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
