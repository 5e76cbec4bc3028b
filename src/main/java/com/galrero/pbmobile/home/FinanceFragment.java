/*
 * Builds the finance tab from the shared user layout, where the header shows the finance title and
 * the setting icon while the embedded web view stays hidden. createView inflates the layout,
 * registers page id 906000 and the message handler with the base fragment, and then sets up the
 * header.
 */
package com.galrero.pbmobile.home;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.TradeLoginHandler;

public class FinanceFragment extends BaseFragment {
    private View rootView;
    private TextView titleView;

    public FinanceFragment() {
        super();
    }

    @Override
    public View createView() {
        rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_my_user_fragment, null);
        this.uiId = 906000;
        this.handler = messageHandler;
        initTitleAndWebView();
        return rootView;
    }

    private void initTitleAndWebView() {
        titleView = (TextView) rootView.findViewById(R.id.tv_public_head_middle_name);
        PbWebView webView = (PbWebView) rootView.findViewById(R.id.pbwv_setting);
        // Nothing in this class loads the layout's web view, so it is hidden rather than left as
        // an empty area.
        webView.setVisibility(View.GONE);
        ImageView im_setting = (ImageView) rootView.findViewById(R.id.im_setting);
        im_setting.setVisibility(View.VISIBLE);
        titleView.setText(R.string.IDS_LiCai);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void initPage() {
        super.initPage();
    }

    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (null == bundle) {
                return;
            }
            // Messages with no data bundle, or rejected by preHandleMessage, stop here; for the
            // rest, no message kind triggers further work.
            if (!preHandleMessage(msg)) {
                return;
            }
            switch (msg.what) {
                default:
                    break;
            }
        }
    };
}
