/*
 * Adds the spot trade-setting rows under _XH keys, and the order-confirmation key is spelled with
 * a space.
 */
package com.galrero.pbmobile.settings;

/**
 * 现货(账号类型 "10")交易设置.
 */
public class PbSpotSettingFragment extends PbTradeSettingFragment {

    @Override
    protected void addRows() {
        // Written under the key CloudCertifyManager.initH5LocalData reads for spot (with a space).
        addSwitch("下单确认", "Is XDCDFS_Set_XH", true);
        // Spot has no default order price, quantity or step rows. It keeps only the quick-trade,
        // 反手 cancel time and split-limit rows.
        addChoice("快买快卖价格", "DefaultKMKMMode_XH", 0, PRICE_MODES);
        addSwitch("快买快卖超一价", "DefaultKMKMMode_CHAOYI_XH", false);
        addNumber("快买快卖默认数量", "Default_KMKM_NUM_XH", 1);
        addNumber("快买快卖自动撤单时间(秒)", "KMKM_ZDCD_TIME_XH", 10);
        addNumber("反手自动撤单时间(秒)", "KJFS_ZDCD_TIME_XH", 10);
        addNumber("拆单单笔上限(0为不拆单)", "DEFAULT_CHAIDAN_NUM_XH", 0);
    }
}
