/*
 * Callbacks for a host that registers, resets and clears the horizontally scrolling header views
 * tied to the self-stock list.
 */
package com.galrero.pbmobile.selfstock;

import android.widget.ListView;

import com.galrero.pbmobile.customui.PbCHScrollView;

public interface SelfStockScrollHost {
    void addSelfHViews(PbCHScrollView header, ListView listView);

    void resetToPosSelf();

    void addSelfHScrollView(PbCHScrollView header);

    void clearSelfHScrollView();
}
