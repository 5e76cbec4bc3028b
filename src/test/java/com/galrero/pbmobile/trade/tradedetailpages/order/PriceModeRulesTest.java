/*
 * Checks the market order list of the futures price pad. getOrderTypeList builds the list from the
 * market id it is given. getOrderTypeName then reads a row from that list and stores the row's
 * type code in orderMode. getOrderModeChar turns that code into the order type character sent out.
 */
package com.galrero.pbmobile.trade.tradedetailpages.order;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Rules of the futures price pad's 市价 list: each exchange offers its own market order types (ConditionOrderPopup's
 * tables from index 5), a row maps back to its type code, and only 普通市价 (9) goes out as order type '1'.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceModeRulesTest {

    @Test
    public void marketTypesFollowTheExchange() {
        TradeDetailOrderPanel panel = new TradeDetailOrderPanel(802301, 802301);

        assertEquals(0, panel.getOrderTypeList(2000).size()); // SHFE: limit prices only

        assertEquals(Arrays.asList("普通市价"), panel.getOrderTypeList(2100)); // DCE
        // getOrderTypeName reads from the list built by the last getOrderTypeList call, so the
        // list call must come first. As the next assertion shows, it also sets orderMode as a side
        // effect.
        assertEquals("普通市价", panel.getOrderTypeName(0));
        assertEquals(9, panel.orderMode);
        assertEquals('1', panel.getOrderModeChar());

        assertEquals(Arrays.asList("最优一档剩撤", "最优一档剩转限", "最优五档剩撤", "最优五档剩转限"), panel.getOrderTypeList(2300)); // CFFEX
        // Row 3 of the four-row list maps to code 21. That is not 9, so the order mode character
        // stays '0'.
        assertEquals("最优五档剩转限", panel.getOrderTypeName(3));
        assertEquals(21, panel.orderMode);
        assertEquals('0', panel.getOrderModeChar());
    }
}
