/*
 * Adds the futures trade-setting rows in a fixed order. Each row takes a label, a preference key
 * ending in _QH and a starting value, and PRICE_MODES supplies the options for the price choices.
 */
package com.galrero.pbmobile.settings;

/**
 * 期货(账号类型 "8")交易设置.
 */
public class PbFuturesSettingFragment extends PbTradeSettingFragment {

    @Override
    protected void addRows() {
        // The _QH suffix keeps these keys apart from the _GJS, _QQ and _XH keys that the other
        // account types use for the same settings.
        addSwitch("下单确认", "Is_XDCDFS_Set_QH", true);
        addSwitch("委托回报提示", "Is_JYHB_FDTS_Set_QH", true);
        addSwitch("自动开平", "Is_AUTO_STORAGE_SET_QH", false);
        addChoice("默认下单价格", "DefaultOrderMode_QH", 0, PRICE_MODES);
        addSwitch("下单价格超一价", "DefaultOrderMode_CHAOYI_QH", false);
        addNumber("默认下单数量", "DefaultOrderCount_QH", 1);
        addNumber("数量增减步长", "DefaultOrderCount_AddNum_QH", 1);
        addChoice("快买快卖价格", "DefaultKMKMMode_QH", 0, PRICE_MODES);
        addSwitch("快买快卖超一价", "DefaultKMKMMode_CHAOYI_QH", false);
        addNumber("快买快卖默认数量", "Default_KMKM_NUM_QH", 1);
        addNumber("快买快卖自动撤单时间(秒)", "KMKM_ZDCD_TIME_QH", 10);
        addSwitch("反手价格超一价", "DefaultKJFSMode_CHAOYI_QH", false);
        addNumber("反手自动撤单时间(秒)", "KJFS_ZDCD_TIME_QH", 10);
        addSwitch("全平价格超一价", "DefaultQuanPingMode_CHAOYI_QH", false);
        // The starting value 0 matches the label's meaning of no order splitting.
        addNumber("拆单单笔上限(0为不拆单)", "DEFAULT_CHAIDAN_NUM_QH", 0);
    }
}
