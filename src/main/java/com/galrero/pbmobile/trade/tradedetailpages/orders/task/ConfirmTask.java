/*
 * Position task that refreshes the option positions with its JSON and then updates the total
 * floating P&L, without reloading them first. Because getWhat is not overridden, the dispatcher
 * receives what -555 with a null obj.
 */
package com.galrero.pbmobile.trade.tradedetailpages.orders.task;

import net.minidev.json.JSONObject;

import com.galrero.pbmobile.trade.tradedetailpages.order.OptionPositionManager;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeDataDispatcher;

public class ConfirmTask extends ResultTask<JSONObject> {

    public ConfirmTask(TradeDataDispatcher dispatcher, JSONObject data) {
        super(dispatcher, data);
    }

    @Override
    protected int process(JSONObject time) {
        OptionPositionManager.getInstance().refreshPositions(time);
        OptionPositionManager.getInstance().updateTotalFloatPnl();
        return 0;
    }
}
