/*
 * Reuses the OptionQuoteFragment2 board unchanged apart from its two hooks. The quotes come from
 * the QHQQ option data and the column titles from the QHQQ title settings, so every drawing rule
 * comes from the parent class.
 */
package com.galrero.pbmobile.hq;

import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQDataQiQuan;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

/**
 * The T quote board of futures options (quote kind 20): the stock-option board over the
 * futures-option quotes and their own column titles.
 */
public class OptionQuoteFragment extends OptionQuoteFragment2
{
    @Override
    protected PbHQDataQiQuan optionData()
    {
        return PbHQDataManager.getInstance().getHQData_QHQQ();
    }

    @Override
    protected ArrayList<PbMyTitleSetting> titleSettingArray()
    {
        return PbGlobalData.getInstance().getQHQQTitleSettingArray_DZ();
    }
}
