/*
 * Shows the current account's trades from the trade data's DRCJ object. initPage joins the parent
 * page's dispatcher and fills the adapter from data already held. onModify reloads the list for
 * the sync replies that concern trades. requestMatchData asks the data manager for fresh DRCJ data
 * and points it at the shared handler.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Bundle;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.tradedetailpages.adapter.SimpleDetailAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.callback.TradeActionListener;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeDataDispatcher;
import com.galrero.pbmobile.trade.tradedetailpages.newtrade.DealingsView;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class TradeMatchPage extends BaseTradeRequestPage<DealingsView> {
    private SimpleDetailAdapter matchAdapter;

    @Override
    protected int getSecondaryIndex() {
        return 902303;
    }

    @Override
    protected DealingsView createViewHolder() {
        return newViewHolder();
    }

    @Override
    public void initPage() {
        super.initPage();

        // Replaces the dispatcher built in onCreatePage with the parent page's dispatcher, as
        // OrderPage and OptionListPage do.
        handler = ((BaseTradePage) getParentPage()).handler;
        if (handler instanceof TradeDataDispatcher) {
            ((TradeDataDispatcher) handler).addListeners(new TradeActionListener[]{TradeMatchPage.this});
        }

        matchAdapter = new SimpleDetailAdapter(hostActivity);
        viewHolder.setAdapter(matchAdapter);

        // Reads the trade data without a null check. A missing "data" key leaves the adapter
        // empty.
        JSONArray datalist = (JSONArray) getTradeData().GetDRCJ().get("data");
        if (datalist != null) {
            matchAdapter.setItems(datalist);
        }
    }

    @Override
    protected int getSubFunctionId() {
        return 902303;
    }

    @Override
    protected int getMessageType() {
        return 902303;
    }

    @Override
    public void onSubmitBundle(Bundle data, JSONObject result, int wParam, int subID, int errCode, int dataLen, int responseID) {
    }

    @Override
    public void onModify(JSONObject result, int wParam, int subID, int errCode, int dataLen, int responseID) {
        if (wParam == 90002) {
            // Reload the match list only for the sync events that concern it
            boolean ret = false;
            // Example: errCode 56004 reloads when field "223" is "3", while "1" is OrderPage's
            // case. errCode 56006 reloads whatever the field holds. Any other errCode changes
            // nothing.
            switch (errCode) {
                case 56004:
                {
                    int nDataAction = PbSTD.StringToInt(result.getAsString("223"));
                    if (nDataAction == 3)
                        ret = true;
                }
                break;
                case 56006: {
                    ret = true;
                }
                break;
            }

            // Re-reads DRCJ from the current trade data instead of using result, so the adapter
            // shows what the trade data holds.
            if (ret && getTradeData() != null) {
                JSONObject data = getTradeData().GetDRCJ();
                if (data != null) {
                    JSONArray datalist = (JSONArray) data.get("data");
                    matchAdapter.setItems(datalist);
                }
            }
        }
    }

    protected DealingsView newViewHolder() {
        return new DealingsView(getActivity());
    }

    public void requestMatchData() {
        // Sends the request first and then points the data manager at the shared dispatcher, the
        // same order as OrderPage.requestOrderData.
        PbJYDataManager.getInstance().Request_DRCJ(PbJYDataManager.getInstance().getCurrentCid(), primaryIndex, secondaryIndex);
        PbJYDataManager.getInstance().setHandler(handler);
    }
}
