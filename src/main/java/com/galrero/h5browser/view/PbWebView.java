/*
 * A WebView for H5 pages that talks to a PbEngine JavaScript bridge. The constructors set up
 * settings and clients once, and addJsBridge later attaches the engine. Every navigation is routed
 * through shouldOverrideUrlLoading. It sends "pobo" links to native code, handles goBack and close
 * by going back in history or finishing the activity, and loads the app's own pages in place.
 * Other http links go to an external browser. Native code calls into the page by loading
 * javascript: URLs, and string arguments are escaped first by jsString.
 */
package com.galrero.h5browser.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.uimanager.data.PbGlobalData;

/*
 * H5的Web容器
 */
public class PbWebView extends WebView {
    /**
     * Set by casting the construction context, so building this view from a non-Activity context
     * throws ClassCastException.
     */
    private Activity activity;
    /**
     * Created once, on first need, with whatever engine is set at that moment; addJsBridge creates
     * it only when it is still null.
     */
    private PbWebViewTool webViewTool;

    public PbWebViewClient pbWebViewClient;
    /**
     * When false, shouldOverrideUrlLoading blocks every link except those containing the 800001
     * marker.
     */
    public boolean isEnable = true;
    private PbEngine engine;

    /**
     * Static, so it is shared by every instance; each intercepted link rewrites it according to
     * whether the URL contains "goback=0".
     */
    public static boolean mShouldFinish = false;

    public interface PbOnPageStarted {
        void onPageStarted(String url);
    }

    private PbOnPageStarted pageStartedListener;

    public void setOnPageStartListener(PbOnPageStarted listener) {
        this.pageStartedListener = listener;
    }

    public boolean isEnable() {
        return this.isEnable;
    }

    public void setEnable(boolean enable) {
        this.isEnable = enable;
    }

    public PbWebViewClient getPbWebViewClient() {
        return pbWebViewClient;
    }

    public PbWebView(Context context) {
        super(context);
        initWebView(context);
    }

    public PbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public PbWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView(context);
    }

    private void initWebView(Context context) {
        activity = (Activity) context;

        setDebuggingEnabled(PbGlobalData.getInstance().getPoboWebviewDebugEnable());
        setWebChromeClient(new PbChromeClient());

        pbWebViewClient = new PbWebViewClient();
        setWebViewClient(pbWebViewClient);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(true);
        requestFocusFromTouch();
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setNeedInitialFocus(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setTextZoom(100);


        settings.setAllowFileAccess(true);
        // The two file-URL access settings exist only from API 16.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccessFromFileURLs(true);
        }
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
        // Pages are always fetched again instead of being read from the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);

        // Returning false leaves the long press unconsumed, so the WebView's default long-press
        // handling still runs.
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    private void setDebuggingEnabled(boolean enable) {
        // This switch exists from API 19 and is static, so it affects every WebView in the
        // process, not just this one.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(enable);
        }
    }

    @Override
    public void loadUrl(String s) {
        super.loadUrl(s);
    }

    /**
     * Updates the engine's visibility flag and setter first, then tells the page through
     * doShow(0); without an engine, only the page is told.
     */
    public void onPageHide() {
        if (engine != null) {
            engine.mbPagerShow = false;
            engine.setPagerShow(false);
        }
        loadUrl("javascript:doShow(0)");
    }

    public void onPageShow() {
        if (engine != null) {
            engine.mbPagerShow = true;
            engine.setPagerShow(true);
        }
        loadUrl("javascript:doShow(1)");
    }


    private class PbChromeClient extends WebChromeClient {

    }

    /*
    * 自定义WebViewClient 使得点击应用自己的页面时不会导致系统打开浏览器, 其他网页才交给系统浏览器
    * */
    public class PbWebViewClient extends WebViewClient {

        private PbWebViewClient() {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel(); // 证书校验失败时拒绝加载
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty link is swallowed and nothing loads.
            if (url == null || url.length() == 0)
                return true;

            // Set before any early return, so even blocked links update the shared flag.
            if (url.contains("goback=0")) {
                mShouldFinish = true;
            } else {
                mShouldFinish = false;
            }

            if (!isEnable) {
                if (webViewTool == null) {
                    webViewTool = new PbWebViewTool(activity, engine);
                }
                // The link is matched against the text form of 800001 produced by PbSTD; a match
                // opens the auth page, while any other link only sends a message to native.
                if (url.contains(PbSTD.IntToString(800001))) {
                    webViewTool.jumpToAuthH5(800001, url);
                } else {
                    if (engine != null) {
                        engine.SYS().sendMessageToNative("PbKey_Home_isVisitor", "当前账号无此权限");
                    }
                }
                return true;
            }

            // Checked before the http branch, so a "pobo" link never reaches the browser logic.
            if (url.startsWith("pobo")) {
                if (webViewTool == null) {
                    webViewTool = new PbWebViewTool(activity, engine);
                }
                webViewTool.jumpToNative(url);
                return true;
            } else if (url.endsWith("goBack")) {
                //返回上一页，如果没有历史页面则执行finish动作
                if (view.canGoBack()) {
                    // Goes back in history when possible; otherwise it finishes the activity,
                    // ending the whole screen.
                    view.goBack();
                } else {
                    activity.finish();
                }
                return true;
            } else if (url.endsWith("close")) {
                activity.finish();
                return true;
            } else if (url.startsWith("http") || url.contains("html")) {
                // An app page loads in this view. A foreign http page opens externally. A non-http
                // link containing "html" that is not an app page, such as a file outside pbres, is
                // dropped.
                if (isAppUrl(view, url)) {
                    loadUrl(url);
                } else if (url.startsWith("http")) {
                    // 应用以外的网页交给系统浏览器打开, 不进带JS桥的容器
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // 没有能打开网页的应用时不打开
                    }
                }
                return true;
            }

            // Any other scheme, for example "tel:123", is swallowed as well, so the WebView never
            // navigates by itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (pageStartedListener != null) {
                pageStartedListener.onPageStarted(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clearing and then requesting focus gives the finished page fresh focus.
            if (view != null) {
                view.clearFocus();
                view.requestFocus();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void reload() {
        // Does not reload the WebView; it only asks the page's own reload() function to run.
        loadUrl("javascript:reload()");
    }


    public void backCallback(String data) {
        // Runs on the caller's thread, unlike dataReturn. data must not be null, because jsString
        // calls replace on it.
        loadUrl("javascript:backCallback('" + jsString(data) + "')");
    }

    /*
    * 数据返回
    * */
    public void dataReturn(String data) {
        // Null or empty data is ignored and callback is not invoked.
        if (data == null || data.isEmpty()) {
            return;
        }
        final String returnData = data;
        // Posted to the view's thread because loadUrl must run there, while the data may arrive
        // from another thread.
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:callback('" + jsString(returnData) + "')");
            }
        });
    }


    /*
    * 转义为单引号的js字符串, 页面收到的与原数据相同
    * */
    private static String jsString(String data) {
        // The backslash is replaced first so the backslashes added later are not doubled: it's
        // becomes it\'s, and a\b becomes a\\b. U+2028 and U+2029 are escaped because older
        // JavaScript treats them as line breaks, which would end the string literal.
        return data.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /*
    * 应用自己的页面: files 目录下解压的 pbres 中的本地页面, 或与当前页面同源的网页
    * */
    public boolean isAppUrl(WebView view, String url) {
        if (url.startsWith("file:")) {
            // Only pages under the app's files directory in pbres/ count as local app pages.
            return url.startsWith("file://" + getContext().getFilesDir().getAbsolutePath() + "/pbres/");
        }
        Uri link = Uri.parse(url);
        // With no current URL, the page host is null, so every http link fails the host check and
        // is treated as foreign.
        Uri page = Uri.parse(TextUtils.isEmpty(view.getUrl()) ? "" : view.getUrl());
        return link.getHost() != null && link.getHost().equals(page.getHost())
                && TextUtils.equals(link.getScheme(), page.getScheme()) && link.getPort() == page.getPort();
    }

    public void doRefresh() {
        loadUrl("javascript:refresh()");
    }


    public void addJsBridge(PbEngine engine, String className) {
        // className is only checked for emptiness here; it is not used further.
        if (engine == null || TextUtils.isEmpty(className)) {
            return;
        }

        this.engine = engine;
        engine.injectJsInterface(this);
        if (webViewTool == null) {
            webViewTool = new PbWebViewTool(activity, engine);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves the back key unconsumed, so it goes to the activity instead of
        // the WebView's history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键不做处理
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
