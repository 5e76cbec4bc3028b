/*
 * Shows the current account's orders from the trade data's DRWT object. initPage joins the parent
 * page's dispatcher and shows any DRWT data already held. A new DRWT request is sent on resume
 * while visible, on becoming visible, or from requestOrderData. Replies arrive through the shared
 * dispatcher, and onModify reloads the list when a sync reply concerns orders.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Bundle;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.tradedetailpages.adapter.ToggleDetailAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.callback.TradeActionListener;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeDataDispatcher;
import com.galrero.pbmobile.trade.tradedetailpages.newtrade.EntrustView;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class OrderPage extends BaseTradeRequestPage<EntrustView> {
    private JSONArray orderData;
    /**
     * Sized 10, but only slot 0 is written, and it holds the id of the latest DRWT request.
     */
    private int[] requestIds;

    @Override
    protected int getSecondaryIndex() {
        return 902302;
    }

    @Override
    protected EntrustView createViewHolder() {
        return newViewHolder();
    }

    @Override
    public void initPage() {
        super.initPage();

        requestIds = new int[10];
        // Stays empty until applyOrderData replaces it with the loaded array.
        orderData = new JSONArray();

        handler = ((BaseTradePage) getParentPage()).handler;
        if (handler instanceof TradeDataDispatcher) {
            ((TradeDataDispatcher) handler).addListeners(new TradeActionListener[]{this});
        }

        // The adapter is given the shared parent dispatcher, not the one made in onCreatePage.
        viewHolder.setAdapter(new ToggleDetailAdapter(getActivity(), handler));

        PbTradeData data = getTradeData();
        // With no trade data yet, the list stays empty until onModify loads it.
        if (data != null) {
            applyOrderData(data.GetDRWT());
        }
    }

    @Override
    protected int getSubFunctionId() {
        return 902302;
    }

    @Override
    protected int getMessageType() {
        return 902302;
    }

    @Override
    public void onSubmitBundle(Bundle data, JSONObject result, int wParam, int subID, int errCode, int dataLen, int responseID) {
    }

    @Override
    public void onModify(JSONObject result, int wParam, int subID, int errCode, int dataLen, int responseID) {
        if (wParam == 90002) {
            // Reload the order list only for the sync events that concern it
            boolean ret = false;
            // Example: errCode 56004 reloads when field "223" is "1", and with "3" the reload is
            // left to TradeMatchPage. errCode 56005 reloads whatever the field holds. Any other
            // errCode changes nothing.
            switch (errCode) {
                case 56004:
                {
                    int nDataAction = PbSTD.StringToInt(result.getAsString("223"));
                    if (nDataAction == 1)
                        ret = true;
                }
                break;
                case 56005:
                    ret = true;
                    break;
            }

            if (ret) {
                PbTradeData tradeData = getTradeData();
                JSONObject data = tradeData != null ? tradeData.GetDRWT() : null;
                if (data != null) {
                    applyOrderData(data);
                }
            }
        }
    }

    private void applyOrderData(JSONObject data) {
        // A missing "data" key gives null, which is stored and handed to the view holder as is.
        orderData = (JSONArray) data.get("data");
        viewHolder.setConfigList(orderData);
    }

    @Override
    public void onVisibilityChanged(boolean hidden) {
        super.onVisibilityChanged(hidden);

        if (!hidden) {
            // The super call has already pointed the data manager at handler before this request
            // is sent.
            requestIds[0] = PbJYDataManager.getInstance().Request_DRWT(PbJYDataManager.getInstance().getCurrentCid(), primaryIndex, secondaryIndex);
        }
    }

    protected EntrustView newViewHolder() {
        return new EntrustView(getActivity());
    }

    @Override
    public void onResumePage() {
        super.onResumePage();

        // Skipped for a hidden page, which requests again in onVisibilityChanged once it is shown.
        if (!isHidden()) {
            requestIds[0] = PbJYDataManager.getInstance().Request_DRWT(PbJYDataManager.getInstance().getCurrentCid(), primaryIndex, secondaryIndex);
        }
    }

    public void requestOrderData() {
        if (tradeService != null) {
            // Runs only when the trade module was found. The handler is set after the request is
            // sent.
            requestIds[0] = PbJYDataManager.getInstance().Request_DRWT(PbJYDataManager.getInstance().getCurrentCid(), primaryIndex, secondaryIndex);
            PbJYDataManager.getInstance().setHandler(handler);
        }
    }
}
