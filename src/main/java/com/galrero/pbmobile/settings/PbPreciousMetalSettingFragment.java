/*
 * Adds the precious-metal rows under _GJS keys. The list matches futures except that it has no
 * 委托回报提示 or 自动开平 switch, and it adds price choices for 反手 and 全平 next to their 超一价 switches.
 */
package com.galrero.pbmobile.settings;

/**
 * 贵金属(账号类型 "7")交易设置.
 */
public class PbPreciousMetalSettingFragment extends PbTradeSettingFragment {

    @Override
    protected void addRows() {
        addSwitch("下单确认", "Is_XDCDFS_Set_GJS", true);
        addChoice("默认下单价格", "DefaultOrderMode_GJS", 0, PRICE_MODES);
        addSwitch("下单价格超一价", "DefaultOrderMode_CHAOYI_GJS", false);
        addNumber("默认下单数量", "DefaultOrderCount_GJS", 1);
        addNumber("数量增减步长", "DefaultOrderCount_AddNum_GJS", 1);
        addChoice("快买快卖价格", "DefaultKMKMMode_GJS", 0, PRICE_MODES);
        addSwitch("快买快卖超一价", "DefaultKMKMMode_CHAOYI_GJS", false);
        addNumber("快买快卖默认数量", "Default_KMKM_NUM_GJS", 1);
        addNumber("快买快卖自动撤单时间(秒)", "KMKM_ZDCD_TIME_GJS", 10);
        // Futures only has the 超一价 switch for 反手 and 全平. This type also has a price choice for
        // each.
        addChoice("反手价格", "DefaultKJFSMode_GJS", 0, PRICE_MODES);
        addSwitch("反手价格超一价", "DefaultKJFSMode_CHAOYI_GJS", false);
        addNumber("反手自动撤单时间(秒)", "KJFS_ZDCD_TIME_GJS", 10);
        addChoice("全平价格", "DefaultQuanPingMode_GJS", 0, PRICE_MODES);
        addSwitch("全平价格超一价", "DefaultQuanPingMode_CHAOYI_GJS", false);
        addNumber("拆单单笔上限(0为不拆单)", "DEFAULT_CHAIDAN_NUM_GJS", 0);
    }
}
