/*
 * Abstract base for the trade detail pages. Each page builds its view holder, owns a
 * TradeDataDispatcher that forwards trade replies to the TradeActionListener callbacks, and gets
 * from the subclass the two indices its requests carry. onCreatePage makes the dispatcher and
 * registers the page, and initPage fills the indices. Visibility changes and destruction add or
 * remove the page as a listener. The reply callbacks are empty, so subclasses override only the
 * ones they use.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.callback.TradeActionListener;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeDataDispatcher;
import com.galrero.pbmobile.trade.tradedetailpages.widgets.ItemViewHolder;

import net.minidev.json.JSONObject;

public abstract class BaseTradePage<VIEWHOLDER extends ItemViewHolder>
        extends BaseFragment
        implements TradeActionListener
{
    /**
     * Set only by createView. Subclasses read it in initPage and in their callbacks, so they need
     * createView to have run first.
     */
    protected VIEWHOLDER viewHolder;

    @Override
    public View createView() {
        viewHolder = createViewHolder();
        return viewHolder.rootView;
    }

    protected abstract int getSecondaryIndex();

    protected abstract VIEWHOLDER createViewHolder();

    @Override
    public void onCreatePage(Bundle savedInstanceState) {
        super.onCreatePage(savedInstanceState);

        uiId = getSubFunctionId();

        // A fresh dispatcher for each page, with this page as its first listener. The pages below
        // replace handler with their parent page's dispatcher in initPage.
        TradeDataDispatcher tradeDataDispatcher = new TradeDataDispatcher();
        tradeDataDispatcher.addListeners(new TradeActionListener[]{BaseTradePage.this});
        handler = tradeDataDispatcher;
    }

    @Override
    public void initPage() {
        // primaryIndex and secondaryIndex are passed with later requests, such as Request_DRWT in
        // OrderPage and subscribeQuotes in OptionListPage.
        primaryIndex = getMessageType();
        secondaryIndex = getSecondaryIndex();
    }

    @Override
    public void onSubmit(JSONObject result, int wParam, int subID, int errCode, int dataLen, int responseID) {
    }

    @Override
    public void onModify(JSONObject result, int wParam, int subID, int errCode, int dataLen, int responseID) {
    }

    @Override
    public void onVisibilityChanged(boolean hidden) {
        super.onVisibilityChanged(hidden);

        // Hidden pages stop listening to trade data, visible ones listen again
        if (isHidden()) {
            // The instanceof checks leave a handler of any other type untouched, both here and in
            // onPageDestroy.
            if (handler instanceof TradeDataDispatcher) {
                ((TradeDataDispatcher) handler).removeListeners(this);
            }
        } else {
            if (handler instanceof TradeDataDispatcher) {
                ((TradeDataDispatcher) handler).addListeners(new TradeActionListener[]{BaseTradePage.this});
            }
        }
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();

        // Unregistering means a destroyed page no longer receives dispatched replies.
        if (handler instanceof TradeDataDispatcher) {
            ((TradeDataDispatcher) handler).removeListeners(this);
        }
    }

    @Override
    public void onSubmitMessage(Message msg, JSONObject result, int wParam, int subID, int errCode, int dataLen, int responseID) {
    }

    @Override
    public void onQuery(JSONObject result, int wParam, int subID, int errCode, int dataLen, int responseID) {
    }

    @Override
    public void onCancel(JSONObject result, int wParam, int subID, int errCode, int dataLen, int responseID) {

    }

    @Override
    public boolean canHandle(JSONObject watcher, int errCode, int subID, int wParam,
                             int dataLen, int responseID) {
        // Accepts every reply. Filtering is left to each callback, for example by wParam and
        // errCode in onModify.
        return true;
    }

    /**
     * The page whose dispatcher this page shares: the page it is nested in, or itself when it is
     * shown on its own.
     */
    protected Fragment getParentPage() {
        Fragment parent = getParentFragment();
        return parent != null ? parent : this;
    }

    protected abstract int getSubFunctionId();

    protected abstract int getMessageType();
}
