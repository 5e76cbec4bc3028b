/*
 * Adds the trade service and the current trade data to the base page. Whenever the page is resumed
 * or shown again, it points the data manager at this page's handler.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Bundle;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.trade.tradedetailpages.widgets.ItemViewHolder;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONObject;

public abstract class BaseTradeRequestPage<VIEWHOLDER extends ItemViewHolder> extends BaseTradePage<VIEWHOLDER> {
    protected PbTradeRequestService tradeService;

    @Override
    public void onCreatePage(Bundle savedInstanceState) {
        super.onCreatePage(savedInstanceState);

        // Looked up by module name. syncFlashTrade and requestOrderData check it for null before
        // use.
        tradeService = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");
    }

    @Override
    public void onModify(JSONObject result, int wParam, int subID, int errCode, int dataLen, int responseID) {
    }

    protected PbTradeData getTradeData() {
        // OrderPage checks the result for null before reading from it.
        return PbJYDataManager.getInstance().getCurrentTradeData();
    }

    @Override
    public void onResumePage() {
        super.onResumePage();

        // After a subclass's initPage, handler is the parent page's shared dispatcher, so replies
        // to later requests reach every page listening on it.
        PbJYDataManager.getInstance().setHandler(handler);
    }

    @Override
    public void onVisibilityChanged(boolean hidden) {
        super.onVisibilityChanged(hidden);

        if (!hidden) {
            PbJYDataManager.getInstance().setHandler(handler);
        }
    }
}
