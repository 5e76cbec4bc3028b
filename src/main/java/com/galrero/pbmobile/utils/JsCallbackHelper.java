package com.galrero.pbmobile.utils;

import com.galrero.h5browser.view.PbWebView;

/**
 * 回调 H5 页面的 js 函数: javascript:fn('data'); data 由调用方先经 encodeParam 转义 (PbWebView.dataReturn 自己转义)
 */
public class JsCallbackHelper {

    public static void callJsFunction(final PbWebView webView, String function, String data) {
        if (webView == null || data == null || data.isEmpty()) {
            return;
        }
        final String url = "javascript:" + function + "('" + data + "')";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Escapes the text for a single-quoted js string, so the page gets it back unchanged.
     */
    public static String encodeParam(String data) {
        if (data == null) {
            return "";
        }
        return data.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
