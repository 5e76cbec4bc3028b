/*
 * Click listener for an order row's cancel view. A click on the view with id pb_tv_qh_cedan sends
 * the handler a message with what 100012 and arg1 set to the row position. The handler must read
 * arg1 to find the row.
 */
package com.galrero.pbmobile.trade.tradedetailpages.widgets.listeners;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.widgets.items.WtItemHolder;

public class TradeClickListener implements View.OnClickListener {

    private int position;
    private WtItemHolder item;
    private Handler handler;

    public TradeClickListener(int position, WtItemHolder item, Handler handler) {
        this.position = position;
        this.item = item;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pb_tv_qh_cedan:
                // A null handler makes the click do nothing.
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 100012;
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
                break;
        }
    }
}
