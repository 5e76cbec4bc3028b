/*
 * Shows one news or research item in an embedded WebView at a URL built from
 * PbInfoConstant.NEWS_ROOT_URL and the news_id extra, with the title chosen by the typeid extra.
 * onPreCreated reads the Intent and calls updatePageName, which binds the header, starts the page
 * load and installs a WebViewClient that keeps link navigation inside the view. The back key first
 * walks the WebView history, and a TradeLoginHandler forwards one kind of reply to
 * processPopWindow.
 */
package com.galrero.pbmobile.stockdetail;

import net.minidev.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galrero.informationutils.PbInfoConstant;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.common.ActivityHelper;

public class PbNewsDetailActivity extends PbBaseActivity {

    private ActivityHelper dataHelper;

    private String newsId = "";
    private String newsCode = "";
    private short newsMarket = 0;
    private int typeId = 0;

    WebView webView;
    TextView titleText;
    View backButton;
    /**
     * Messages pass preHandleMessage first; only what 1002 with functionNO 56005 reaches
     * processPopWindow, with the bundle's jData and reservId, and every other message is ignored.
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null || !preHandleMessage(msg)) {
                return;
            }
            int reservId = bundle.getInt("reservId");
            int functionNo = bundle.getInt("functionNO");
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            switch (msg.what) {
                case 1002:
                    switch (functionNo) {
                        case 56005:
                            PbNewsDetailActivity.this.processPopWindow(jData, reservId);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_hq_detail_news_webview);

        dataHelper = new ActivityHelper(this);
        dataHelper.init();

        Intent intent = this.getIntent();
        // news_id feeds the page URL; a missing extra is null, which String.format renders as the
        // text null.
        newsId = intent.getStringExtra("news_id");
        newsCode = intent.getStringExtra("news_code");
        newsMarket = intent.getShortExtra("news_market", (short) 0);
        typeId = intent.getIntExtra("typeid", 0);
        updatePageName();

    }

    private void updatePageName() {

        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);

        backButton = findViewById(R.id.img_public_head_left_back);

        titleText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.pb_detail_news_webView);
        //使用WebView内嵌的网页
        String params = String.format("newsid=%s", newsId);
        String url = PbInfoConstant.NEWS_ROOT_URL + "/HdNews2/Web/Hd_NewsDetail.aspx?" + params;
        webView.loadUrl(url);

        //处理跳转
        NewsWebViewClient webClient = new NewsWebViewClient();
        webView.setWebViewClient(webClient);
        //移除该 JS 接口
        webView.removeJavascriptInterface("searchBoxJavaBredge_");

        // typeid 2 gives the research title; 1 and every other value give the news title.
        if (typeId == 1) {
            //新闻公告
            titleText.setText("新闻公告");
        } else if (typeId == 2) {
            //研究报告
            titleText.setText("研究报告");
        } else {
            titleText.setText("新闻公告");
        }


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /*
     * 将新闻公告页面特殊处理 点击后 直接loadUrl见实际页面 和 相当于 href="url"后 点击跳转到URL的实际页面
     *
     */
    private class NewsWebViewClient extends WebViewClient {
        /**
         * Each link is loaded into this same WebView, and returning false lets the WebView handle
         * the navigation instead of passing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            webView.loadUrl(url);
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back steps through the page history while there is any; only on the first page does the
        // key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();//返回上一页面
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
