/*
 * Position task that runs through ResultTask.run. It reloads the option positions, then refreshes
 * them with the JSON it was built with. After that, the base class posts a message with what -666
 * and a null obj.
 */
package com.galrero.pbmobile.trade.tradedetailpages.orders.task;

import net.minidev.json.JSONObject;

import com.galrero.pbmobile.trade.tradedetailpages.order.OptionPositionManager;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeDataDispatcher;

public class CancelTask extends ResultTask<JSONObject> {

    public CancelTask(TradeDataDispatcher dispatcher, JSONObject data) {
        super(dispatcher, data);
    }

    @Override
    protected int process(JSONObject time) {
        OptionPositionManager.getInstance().loadPositions();
        // the reloaded rows take the current price and profit from their contracts' quotes
        OptionPositionManager.getInstance().refreshPositions(time);
        // ResultTask.run discards this return value.
        return 0;
    }

    @Override
    public int getWhat() {
        return -666;
    }
}
