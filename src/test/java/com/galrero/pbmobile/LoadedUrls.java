package com.galrero.pbmobile;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Keeps every URL that a web view loads, so that a test finds a page's callback even when a quote push follows it. */
@Implements(WebView.class)
public class LoadedUrls extends ShadowWebView {

    final List<String> urls = new ArrayList<>();

    @Override
    @Implementation
    protected void loadUrl(String url) {
        urls.add(url);
        super.loadUrl(url);
    }
}
