/*
 * Adds the stock-option rows under _QQ keys, plus a link row that opens the advanced-button screen
 * for a result. The mode that comes back is checked in onActivityResult before it is written to
 * CONFIG, so this fragment owns the saved value.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.view.View;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

/**
 * 股票期权(账号类型 "6")交易设置; 高级按钮显示模式在 PbQQAdvancedButtonSettingActivity 里选,
 * 它把所选模式作为结果返回, 由这里保存.
 */
public class PbStockOptionSettingFragment extends PbTradeSettingFragment {
    /**
     * Request code that tells this screen's result apart from other results this fragment may
     * receive.
     */
    private static final int REQUEST_ADVANCED_BUTTON = 1;

    @Override
    protected void addRows() {
        addSwitch("下单确认", "Is_XDCDFS_Set_QQ", true);
        addSwitch("委托回报提示", "Is_JYHB_FDTS_Set_QQ", true);
        addChoice("默认下单价格", "DefaultOrderMode_QQ", 0, PRICE_MODES);
        addSwitch("下单价格超一价", "DefaultOrderMode_CHAOYI_QQ", false);
        addNumber("默认下单数量", "DefaultOrderCount_QQ", 1);
        addNumber("数量增减步长", "DefaultOrderCount_AddNum_QQ", 1);
        addChoice("快买快卖价格", "DefaultKMKMMode_QQ", 0, PRICE_MODES);
        addSwitch("快买快卖超一价", "DefaultKMKMMode_CHAOYI_QQ", false);
        addNumber("快买快卖默认数量", "Default_KMKM_NUM_QQ", 1);
        addNumber("快买快卖自动撤单时间(秒)", "KMKM_ZDCD_TIME_QQ", 10);
        addChoice("反手价格", "DefaultKJFSMode_QQ", 0, PRICE_MODES);
        addSwitch("反手价格超一价", "DefaultKJFSMode_CHAOYI_QQ", false);
        addNumber("反手自动撤单时间(秒)", "KJFS_ZDCD_TIME_QQ", 10);
        addChoice("全平价格", "DefaultQuanPingMode_QQ", 0, PRICE_MODES);
        addSwitch("全平价格超一价", "DefaultQuanPingMode_CHAOYI_QQ", false);
        addNumber("拆单单笔上限(0为不拆单)", "DEFAULT_CHAIDAN_NUM_QQ", 0);
        addLink("高级按钮显示模式", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the fragment rather than the host activity, so the result arrives
                // in this fragment's onActivityResult.
                startActivityForResult(new Intent(hostActivity, PbQQAdvancedButtonSettingActivity.class), REQUEST_ADVANCED_BUTTON);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen returns -1 when no mode was ever shown as selected; that is not saved.
        if (requestCode == REQUEST_ADVANCED_BUTTON && data != null) {
            int mode = data.getIntExtra("GaoJiButtonUiMode", -1);
            // Only 0 and 1 are stored. For example, a result of 2, or the default -1, is ignored
            // and the previous preference stays.
            if (mode == 0 || mode == 1) {
                // Saved under the same key name that the result extra uses.
                PbPreferenceEngine.getInstance().saveInt(CONFIG, "GaoJiButtonUiMode", mode);
            }
        }
    }
}
