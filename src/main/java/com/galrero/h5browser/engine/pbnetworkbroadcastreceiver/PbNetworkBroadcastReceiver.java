/*
 * Remembers connectivity between broadcasts and calls doRefresh once when a connection returns
 * after a broadcast that saw none. Every broadcast updates the remembered state, refresh or not.
 */
package com.galrero.h5browser.engine.pbnetworkbroadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galrero.h5browser.view.PbWebView;

/**
 * 网络变化监听: 网络断开后重新连上时, 通知页面刷新.
 */
public class PbNetworkBroadcastReceiver extends BroadcastReceiver {
    private final PbWebView webView;
    /**
     * Starts false, so the first broadcast never refreshes even when it reports a connection.
     */
    private boolean disconnected = false;

    public PbNetworkBroadcastReceiver(PbWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No ConnectivityManager or no active network counts as disconnected.
        boolean connected = info != null && info.isConnected();
        if (connected && disconnected && webView != null) {
            webView.doRefresh();
        }
        disconnected = !connected;
    }
}
