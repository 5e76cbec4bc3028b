/*
 * Shows the page's JavaScript alert and confirm in the app's own dialog, and passes the page's
 * file-picker requests to the hosting activity. Each dialog handler returns true, so the WebView
 * waits on the JsResult. The dialog can't be dismissed by back or an outside touch, so only one of
 * its buttons settles that result. All openFileChooser overloads end in the two-argument one,
 * which drops acceptType and capture.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galrero.pbmobile.home.PbWebViewBaseActivity;

/**
 * H5 页面的 alert/confirm 用应用的对话框; 选择文件交给所在的 PbWebViewBaseActivity
 */
public class PbWebChromeClient extends WebChromeClient {
    /**
     * The dialogs are built on this context; file choosing works only when it is a
     * PbWebViewBaseActivity.
     */
    private Context context;

    public PbWebChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        new AlertDialogBuilder(context).init()
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.cancel();
            }
        }).show();

        // Returning true tells the WebView that this client handles the confirm, so the page's
        // script stays blocked until a button calls confirm() or cancel().
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        new AlertDialogBuilder(context).init()
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The alert has only this button, so the script resumes only when it is
                        // pressed.
                        result.confirm();
                    }
                }).show();

        return true;
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        // capture is dropped; only the callback travels on.
        openFileChooser(valueCallback, acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        openFileChooser(valueCallback, "");
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        // The file request is handed to the activity itself, which then owns answering
        // valueCallback.
        if (context instanceof PbWebViewBaseActivity) {
            ((PbWebViewBaseActivity) context).openFileChooser(valueCallback);
        } else {
            // With no host that can pick files, the callback is answered with null at once so the
            // page's request is not left pending.
            valueCallback.onReceiveValue(null);
        }
    }
}
