/*
 * Callback that reports a single int index through onIndex.
 */
package com.galrero.pbmobile.trade.tradedetailpages.callback;

public interface IndexListener {
    void onIndex(int index);
}
