/*
 * Callback that hands a selected int id to onSelect.
 */
package com.galrero.pbmobile.trade.tradedetailpages.callback;

public interface SelectionListener {
    void onSelect(int id);
}
