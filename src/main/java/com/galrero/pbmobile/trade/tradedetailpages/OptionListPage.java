/*
 * Lists the option positions held by OptionPositionManager, with a summary grid beside them, and
 * switches the host activity to its order page when an option is tapped. The page joins the parent
 * page's dispatcher. It subscribes quotes for the positions on resume, on becoming visible and
 * after a -666 message. Messages passed to onSubmitMessage redraw the lists. Row updates reported
 * through onSelect are posted to the handler as a list refresh.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.galrero.pbmobile.trade.tradedetailpages.adapter.FutureOptionAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.adapter.SummaryAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.callback.SelectionListener;
import com.galrero.pbmobile.trade.tradedetailpages.order.OptionPositionManager;
import com.galrero.pbmobile.trade.tradedetailpages.orders.task.ListItemRefresher;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeDataDispatcher;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeUtils;
import com.galrero.pbmobile.trade.tradedetailpages.newtrade.HoldingView;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.List;

import net.minidev.json.JSONObject;

public class OptionListPage extends BaseTradeRequestPage<HoldingView> implements AdapterView.OnItemClickListener, SelectionListener {
    private FutureOptionAdapter optionAdapter;
    private List<PbFutureOption> options;
    private SummaryAdapter listAdapter;

    /**
     * Id of the latest quote subscription. Each refreshOptions call overwrites it.
     */
    private int requestId;

    @Override
    protected int getSecondaryIndex() {
        return 902305;
    }

    @Override
    protected HoldingView createViewHolder() {
        return newViewHolder();
    }

    @Override
    public void initPage() {
        super.initPage();

        // Shares the parent page's dispatcher, as the match and order pages do, so the holdings
        // replies of the parent's queries reach the position manager, and its results this page.
        handler = ((BaseTradePage) getParentPage()).handler;
        ((TradeDataDispatcher) handler).addListeners(this);
        OptionPositionManager.getInstance().setListener((TradeDataDispatcher) handler);

        listAdapter = new SummaryAdapter(getActivity());
        viewHolder.setGridAdapter(listAdapter);
        // The same list object goes to the adapter and to the options field, so a click position
        // indexes the rows the adapter shows.
        options = OptionPositionManager.getInstance().getPositions();
        optionAdapter = new FutureOptionAdapter(getActivity(), options);
        viewHolder.setStockAdapter(optionAdapter);
        viewHolder.getStockList().setOnItemClickListener(this);

        // Registered after the adapters exist, because onSelect uses optionAdapter and the view
        // holder's list.
        OptionPositionManager.getInstance().setListener(this);
    }

    @Override
    protected int getSubFunctionId() {
        return 902305;
    }

    @Override
    protected int getMessageType() {
        return 902305;
    }

    @Override
    public void onSubmitBundle(Bundle data, JSONObject result, int wParam, int subID, int errCode, int dataLen, int responseID) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PbTradeDetailActivity orderhostActivity = (PbTradeDetailActivity) getActivity();
        // On an empty list the click does nothing. Otherwise the row position indexes options
        // directly.
        if (!TradeUtils.isListEmpty(options)) {
            PbFutureOption optionInfo = options.get(position);
            PbCodeInfo info = new PbCodeInfo();
            info.MarketID = optionInfo.getHqMarket();
            info.ContractID = optionInfo.getHqCode();
            // The tapped option becomes the global current option, and then the host activity is
            // asked to check its order page for the current cid.
            PbGlobalData.getInstance().setCurrentOption(info);

            int currentCid = PbJYDataManager.getInstance().getCurrentCid();

            orderhostActivity.setOrderPageChecked(currentCid);
        }
    }

    @Override
    public void onResumePage() {
        super.onResumePage();

        refreshOptions();
    }

    private void refreshOptions() {
        // Skipped until initPage has set options. The returned id replaces requestId.
        if (options != null)
            requestId = OptionPositionManager.getInstance().subscribeQuotes(options, primaryIndex, secondaryIndex);
    }

    @Override
    public void onSubmitMessage(Message msg, JSONObject result, int wParam, int subID, int errCode, int dataLen, int responseID) {
        switch (msg.what) {
            case -666:
                // The manager refills its one list in place, so the options field used by clicks
                // and subscriptions is the list the adapter gets.
                optionAdapter.setItems(OptionPositionManager.getInstance().getPositions());
                listAdapter.notifyDataSetChanged();
                // Subscribes again so the quote subscription covers the positions just loaded.
                refreshOptions();
                break;
            // A -555 message only redraws the summary grid; the option list and the subscription
            // stay as they are.
            case -555:
                listAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onVisibilityChanged(boolean hidden) {
        super.onVisibilityChanged(hidden);

        if (!hidden) {
            refreshOptions();
        }
    }

    protected HoldingView newViewHolder() {
        return new HoldingView(getActivity());
    }

    public void syncFlashTrade() {
        if (tradeService != null) {
            // Skipped when the trade module was not found. The cid comes from the current trade
            // data.
            tradeService.WTSynFlash(PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
        }
    }

    @Override
    public void onSelect(int nRowIndex) {
        postSelection(nRowIndex);
    }

    private void postSelection(int nRowIndex) {
        // Queued through handler.post instead of run inline, so the row refresh runs later on the
        // handler's thread, after the current callback returns.
        handler.post(
                new ListItemRefresher(viewHolder.getStockList(), optionAdapter, nRowIndex));
    }
}
