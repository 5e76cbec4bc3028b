/*
 * Gives trade pages one check of whether a trade account is logged in, read afresh from the
 * current trade data on every call.
 */
package com.galrero.pbmobile;

import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

/**
 * 交易页面fragment的基类：页面只在已登录交易账户时显示和加载数据
 */
public abstract class BasePageFragment extends BaseFragment {

    /**
     * True while no trade account is logged in, so the page must neither load nor register as the
     * data handler.
     */
    public boolean isLoginRequired() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // No current trade data counts as not logged in.
        return tradeData == null || !tradeData.mTradeLoginFlag;
    }
}
