/*
 * WebView screen with a native title bar: initViewCtrl sets the layout, then wires the title views
 * and the handler before the base class sets up the WebView. Back goes through web history before
 * finishing, close finishes at once, the hidden right text hides the page and then finishes, and
 * the bottom button finishes. The base class fills in titleTextView from the intent title or the
 * H5 tab-title command.
 */
package com.galrero.pbmobile.home;

import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;

/**
 * 包含原生标题栏的WebView
 */
public class PbWebViewWithNativeTitleActivity extends PbWebViewBaseActivity implements View.OnClickListener {

    @Override
    public void initViewCtrl() {
        setContentView(R.layout.pb_qa_system_webview_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        new ActivityHelper(this).init();

        initTitleViews();

        initHandler();
    }

    private void initTitleViews() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        // Same rule as the back key outside backInfo mode: go back in web history if possible,
        // otherwise finish.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canGoBack()) {
                    goBack();
                } else {
                    finish();
                }
            }
        });

        closeButton = (ImageView) findViewById(R.id.img_public_right_close);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleTextView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleTextView.setVisibility(View.VISIBLE);

        // Hidden at first. Its click calls closeH5Page before finishing, so the page gets
        // onPageHide.
        rightTextView = (TextView) findViewById(R.id.tv_public_head_right);
        rightTextView.setVisibility(View.GONE);
        rightTextView.setText(getResources().getString(R.string.IDS_shouye));
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeH5Page();
                finish();
            }
        });

        webView = (PbWebView) findViewById(R.id.pbwv_qasys);

        bottomButton = (Button) findViewById(R.id.btn_jyjsd);
        bottomButton.setOnClickListener(this);
        // Starts disabled, so onClick fires only after it has been enabled.
        bottomButton.setEnabled(false);
    }

    /**
     * Must run in initViewCtrl, because onResume passes uiId to engine.setOwnerAndReceiver.
     */
    private void initHandler() {
        uiId = 900004;
        uiHandler = messageHandler;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_jyjsd:
                finish();
                break;
            default:
                break;
        }
    }
}
