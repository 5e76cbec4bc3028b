package com.galrero.pbmobile.trade.tradedetailpages.orders.task;

import pbjson.core.model.PbJsonObject;

import com.galrero.pbmobile.trade.tradedetailpages.order.OptionPositionManager;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeDataDispatcher;

/**
 * Reloads all positions, ignoring the payload, and posts its own message code so receivers can
 * tell it from ConfirmTask.
 */
public class CancelTask extends ResultTask<PbJsonObject> {

    public CancelTask(TradeDataDispatcher dispatcher, PbJsonObject data) {
        super(dispatcher, data);
    }

    @Override
    protected int process(PbJsonObject time) {
        OptionPositionManager.getInstance().loadPositions();
        return 0;
    }

    @Override
    public int getWhat() {
        return -666;
    }
}
