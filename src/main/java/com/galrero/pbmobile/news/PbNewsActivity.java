/*
 * Hosts a single PbInfoWebFragment that fills the content view, and hands it the page address from
 * the "url" extra, or from "jumpUrl" when "url" is missing or empty.
 */
package com.galrero.pbmobile.news;

import android.os.Bundle;

import com.galrero.pbmobile.PbBaseActivity;

/**
 * 资讯页面(904000 资讯首页, 904001 指定页面): 整页是 PbInfoWebFragment;
 * 打开时带 "url" 或 "jumpUrl" 就显示该 H5 页面, 否则显示 info/index.html
 */
public class PbNewsActivity extends PbBaseActivity {

    private PbInfoWebFragment infoFragment;

    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        super.onSuccessfulCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        // An empty "url" counts as absent. If "jumpUrl" is also missing, setUrl receives null.
        if (url == null || url.isEmpty()) {
            url = getIntent().getStringExtra("jumpUrl");
        }
        infoFragment = new PbInfoWebFragment();
        infoFragment.setUrl(url);
        switchFragment(null, infoFragment, android.R.id.content, null);
    }
}
