/*
 * Sets 802701 as the submit, cancel and page id, and reuses the parent's becoming-visible reload
 * as the refresh action.
 */
package com.galrero.pbmobile.trade;

/**
 * 现货交易下单页：证券下单页的页面号 802701，刷新时重新查询持仓、委托和资金
 */
public class SpotOrderFragment extends PbGpOrderFragment {

    @Override
    protected void setTradeFunctionIds() {
        submitFunctionId = 802701;
        cancelFunctionId = 802701;
        uiId = 802701;
    }

    /**
     * The trade page's refresh button.
     */
    public void refresh() {
        // Passing false runs the same reload that showing the page does.
        onVisibilityChanged(false);
    }
}
