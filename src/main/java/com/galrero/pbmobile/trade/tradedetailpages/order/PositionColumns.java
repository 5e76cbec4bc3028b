/*
 * Keeps fixed header texts for the deal, order and account tables, plus column weight values, in
 * one lazily created instance.
 */
package com.galrero.pbmobile.trade.tradedetailpages.order;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class PositionColumns {
    private static volatile PositionColumns instance;
    private String[] deal_col = {
            "合约",
            "方向",
            "成交价",
            "成交量",
            "成交时间"
    };
    private String[] order_col = {
            "合约",
            "方向",
            "委托价格",
            "已成/挂单",
            "状态"
    };
    private String[] value_col = {
            "当前权益",
            "总盈亏",
            "占用保证金",
            "可用保证金"
    };
    private List<String> orderColumns; //委托
    private List<String> dealColumns; //成交
    private List<String> accountColumns;
    private List<Float> orderWeightList;
    private List<Float> dealWeightList;
    private float[] orderWeights = {
            1.2f,
            1.0f,
            1.0f,
            1.0f,
    };
    private float[] dealWeights = {
            1.2f,
            1.0f,
            1.0f,
            1.0f,
    };

    /**
     * isCustomized always returns false, so initLists runs for every instance.
     */
    private PositionColumns() {
        if (!isCustomized()) {
            initLists();
        }
    }

    private void initLists() {
        // Arrays.asList returns fixed-size lists backed by the arrays. A set writes through to the
        // array, and add or remove throws.
        orderColumns = Arrays.asList(order_col);
        dealColumns = Arrays.asList(deal_col);
        accountColumns = Arrays.asList(value_col);
        // The weights are boxed into growable lists, unlike the header lists.
        orderWeightList = new LinkedList<>();
        dealWeightList = new LinkedList<>();

        for (float weight : orderWeights) {
            orderWeightList.add(weight);
        }
        for (float weight : dealWeights) {
            dealWeightList.add(weight);
        }
    }

    private boolean isCustomized() {
        return false;
    }

    public List<String> getDealColumns() {
        return this.dealColumns;
    }

    public List<String> getOrderColumns() {
        return orderColumns;
    }

    public List<String> getAccountColumns() {
        return accountColumns;
    }

    /**
     * Double-checked locking on the volatile field, so only one instance is built even when
     * threads race.
     */
    public static PositionColumns getInstance() {
        if (instance == null) {
            synchronized (PositionColumns.class) {
                if (instance == null) {
                    instance = new PositionColumns();
                }
            }
        }
        return instance;
    }
}
