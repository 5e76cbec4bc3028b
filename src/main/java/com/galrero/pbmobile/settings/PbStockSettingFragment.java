/*
 * Stock trade settings offer only the default order quantity and its step, and both start at 100.
 */
package com.galrero.pbmobile.settings;

/**
 * 股票(账号类型 "0")交易设置.
 */
public class PbStockSettingFragment extends PbTradeSettingFragment {

    @Override
    protected void addRows() {
        addNumber("默认下单数量", "DefaultOrderCount_ZQ", 100);
        addNumber("数量增减步长", "DefaultOrderCount_AddNum_ZQ", 100);
    }
}
