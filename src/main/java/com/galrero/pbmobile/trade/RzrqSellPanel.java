/*
 * Turns the shared order fragment into the sell panel. It sets the sell direction and button
 * style, and shows the margin sell-type radio group only when margin trading is enabled.
 */
package com.galrero.pbmobile.trade;

import android.view.View;
import android.widget.RadioGroup;

import com.galrero.pbmobile.R;

public class RzrqSellPanel extends PbGpOrderFragment {

    @Override
    protected void applySellStyle() {
        // Direction '1' together with isBuyMode false marks the order as a sell for the inherited
        // order logic.
        this.direction = '1';
        this.isBuyMode = false;
        if(mtradeBuy != null){
            mtradeBuy.setBackgroundResource(R.drawable.pb_selector_trade_zq_sell_btn);
            mtradeBuy.setText("卖出");
        }

        buyChooseGroup = (RadioGroup) rootView.findViewById(R.id.pb_zq_xd_rzrq_buy_viewchoose);
        sellChooseGroup = (RadioGroup) rootView.findViewById(R.id.pb_zq_xd_rzrq_sell_viewchoose);

        // The buy group stays hidden in both branches; the sell group appears and reports checks
        // to this fragment only in margin mode.
        if (isMarginEnabled()) {
            buyChooseGroup.setVisibility(View.GONE);
            sellChooseGroup.setVisibility(View.VISIBLE);
            sellChooseGroup.setOnCheckedChangeListener(this);
        } else {
            buyChooseGroup.setVisibility(View.GONE);
            sellChooseGroup.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setTradeFunctionIds() {
        // The submit id, the cancel id and uiId are all set to 802102.
        submitFunctionId = 802102;
        cancelFunctionId = 802102;
        uiId = 802102;
    }
}
