/*
 * Callback interface that hands a PbStockRecord to whatever implements it.
 */
package com.galrero.pbmobile.stockdetail;

import com.galrero.uimanager.data.PbStockRecord;

public interface StockDataListener {
    public void updateStockData(PbStockRecord stockRecord);
}
