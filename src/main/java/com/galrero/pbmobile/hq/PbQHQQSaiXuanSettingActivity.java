/*
 * Supplies the two hooks of PbSaiXuanSettingActivity: the key under which the conditions are
 * stored, and the QHQQ option data the settings read from. All other behaviour comes from the
 * parent class.
 */
package com.galrero.pbmobile.hq;

import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQDataQiQuan;

/**
 * Conditions of the futures-option screener (PbQHQQSaiXuanActivity): the option screener's
 * settings over the futures-option underlyings, kept under the key that screener reads.
 */
public class PbQHQQSaiXuanSettingActivity extends PbSaiXuanSettingActivity {

    @Override
    protected String conditionKey() {
        return "hq_qhqh_query_condition";
    }

    @Override
    protected PbHQDataQiQuan optionData() {
        return PbHQDataManager.getInstance().getHQData_QHQQ();
    }
}
