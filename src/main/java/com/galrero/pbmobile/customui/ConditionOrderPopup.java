/*
 * Shows a full-width popup list whose first row is the limit-order entry and whose later rows are
 * market-order types, picked by a numeric source code. The constructor inflates the layout, fills
 * the shared items list through populateItems (which also sets orderType) and attaches the
 * adapter. A row click maps its position back through orderType into one label/code array pair and
 * stores the result in selectedIndex and selectedLabel. It then sends message 100010 with the
 * label and position to the supplied Handler, marks the row in the adapter and dismisses the
 * popup. updateOrderType rebuilds the rows, while clearSelection and setSelection only move the
 * adapter's marker.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.SelectionListAdapter;

import java.util.ArrayList;

/**
 * Each label array pairs by index with the code array after it. Indexes 0–4 hold the same five
 * entries in every pair and are never listed, so only entries from index 5 onward become rows.
 */
public class ConditionOrderPopup extends PopupWindow {
    // 列表使用--市价
    public static final String[] marketOrderLabels = { "对手价", "最新价", "挂单价", "涨停价",
            "跌停价", "市价剩余转限价", "市价剩余撤销", "全额成交或撤销" };
    /**
     * Each code here equals its own index, so for this pair row 1 gives index 5 and code 5, and
     * row 3 gives index 7 and code 7.
     */
    public static final int[] marketOrderCodes = { 0, 1, 2, 3, 4, 5, 6, 7 };
    // 列表使用--状态（3）
    public static final String[] labelsWithBestFive = { "对手价", "最新价", "挂单价",
            "涨停价", "跌停价", "对手方最优", "本方最优", "即时成交剩余撤销", "最优五档即时成交",
            "全额成交或撤销" };
    /**
     * Codes jump after index 4: row 1 reads index 5 and code 15, and row 5 reads index 9 and code
     * 19.
     */
    public static final int[] codesWithBestFive = { 0, 1, 2, 3, 4, 15, 16, 17,
            18, 19 };
    // 列表使用--状态（4）
    public static final String[] labelsBasic = { "对手价", "最新价", "挂单价",
            "涨停价", "跌停价" };
    /**
     * With only five entries this pair yields no market rows, so a list built from it holds just
     * the limit row at position 0.
     */
    public static final int[] codesBasic = { 0, 1, 2, 3, 4 };


    // 列表使用--状态（5）
    public static final String[] labelsPlainMarket = { "对手价", "最新价", "挂单价",
            "涨停价", "跌停价", "普通市价" };
    public static final int[] codesPlainMarket = { 0, 1, 2, 3, 4, 9 };

    // 列表使用--状态（6）
    public static final String[] labelsPlainMarketAlt = { "对手价", "最新价", "挂单价",
            "涨停价", "跌停价", "普通市价" };
    /**
     * Same contents as the previous pair; orderType 5 reads that pair and orderType 6 reads this
     * one.
     */
    public static final int[] codesPlainMarketAlt = { 0, 1, 2, 3, 4, 9};

    // 列表使用--状态（7，最优一档五档）
    public static final String[] labelsBestOneBestFive = { "对手价", "最新价", "挂单价",
            "涨停价", "跌停价", "最优一档剩撤", "最优一档剩转限", "最优五档剩撤", "最优五档剩转限" };
    /**
     * Codes are not ascending: rows 1–4 give 28, 29, 20, 21 in that order, matching the label
     * order, so both arrays must be reordered together.
     */
    public static final int[] codesBestOneBestFive = { 0, 1, 2, 3, 4, 28, 29,
            20, 21 };

    // 列表使用--状态（8，五档即时成剩撤转限）
    public static final String[] labelsFiveLevelInstant = { "对手价", "最新价", "挂单价",
            "涨停价", "跌停价", "五档即成剩撤", "五档即成转限" };
    /**
     * Two market rows, codes 20 and 21, the same codes as the last two entries of the previous
     * pair under different labels.
     */
    public static final int[] codesFiveLevelInstant = { 0, 1, 2, 3, 4, 20, 21 };

    // 列表使用--状态（9，本方对手以及五档即时成剩撤转限）
    public static final String[] labelsWithOwnBest = { "对手价", "最新价", "挂单价",
            "涨停价", "跌停价", "五档即成剩撤", "即时成交剩撤", "全额成交或撤", "本方最优",
            "对手方最优" };
    /**
     * Rows 1–5 give codes 18, 17, 19, 16, 15 in label order; swapping entries in only one of the
     * two arrays would report a label with the wrong code.
     */
    public static final int[] codesWithOwnBest = { 0, 1, 2, 3, 4, 18, 17, 19,
            16, 15 };

    // 列表使用--普通
    public static final String[] labelsBasicAlt = { "对手价", "最新价", "挂单价",
            "涨停价", "跌停价" };
    public static final int[] codesBasicAlt = { 0, 1, 2, 3, 4 };

    private ListView listView;
    public int selectedIndex = -1;// 选中的市价类型代码，-1 为限价
    public String selectedLabel = "";// 选中的市价类型名称
    private View contentView;
    private Context context;
    /**
     * The adapter holds this same list instance; populateItems clears and refills it in place
     * rather than replacing it.
     */
    private ArrayList<String> items;
    private SelectionListAdapter adapter;
    private Handler handler;
    private int sourceCode;

    /**
     * Picks which array pair the click handler reads. Only populateItems sets it, and it keeps its
     * previous value (2 at first) when a source code matches no branch.
     */
    private int orderType = 2;

    /**
     * handler receives every selection, and the click listener calls obtainMessage on it, so it
     * has to be non-null.
     */
    public ConditionOrderPopup(Context context,
            View.OnClickListener itemsOnClick, int sourceCode,
            Handler handler) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        contentView = inflater.inflate(R.layout.pb_jy_qq_shijia, null);
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // 设置弹出窗体的宽和高
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        listView = (ListView) contentView.findViewById(R.id.zq_shijailist);
        this.handler = handler;
        items = new ArrayList<String>();
        // The adapter wraps items before populateItems fills it, so the rows added there are shown
        // once the adapter is set on the list.
        adapter = new SelectionListAdapter(context, items);
        this.sourceCode = sourceCode;
        populateItems(sourceCode);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                Message msg = handler.obtainMessage();
                msg.what = 100010;
                Bundle b = new Bundle();

                // Position 0 is always the limit row, stored as code -1 with an empty label.
                if (position == 0) {
                    selectedIndex=-1;
                    selectedLabel="";
                } else {
                    // 第 0 项为限价，其后依次对应数组下标 5 起的市价类型
                    if (orderType == 3) {
                        // Row position p reads array index p - 1 + 5, which skips the five
                        // unlisted entries. With orderType 3, position 2 reads index 6, giving
                        // code 16 and that index's label.
                        selectedIndex = codesWithBestFive[position - 1 + 5];
                        selectedLabel = labelsWithBestFive[position - 1 + 5];
                    } else if (orderType == 2) {
                        selectedIndex = marketOrderCodes[position - 1 + 5];
                        selectedLabel = marketOrderLabels[position - 1 + 5];
                    } else if (orderType == 4) {
                        selectedIndex = codesBasic[position - 1 + 5];
                        selectedLabel = labelsBasic[position - 1 + 5];
                    } else if (orderType == 5) {
                        selectedIndex = codesPlainMarket[position - 1 + 5];
                        selectedLabel = labelsPlainMarket[position - 1 + 5];
                    } else if (orderType == 6) {
                        selectedIndex = codesPlainMarketAlt[position - 1 + 5];
                        selectedLabel = labelsPlainMarketAlt[position - 1 + 5];
                    } else if (orderType == 7) {
                        selectedIndex = codesBestOneBestFive[position - 1 + 5];
                        selectedLabel = labelsBestOneBestFive[position - 1 + 5];
                    } else if (orderType == 8) {
                        selectedIndex = codesFiveLevelInstant[position - 1 + 5];
                        selectedLabel = labelsFiveLevelInstant[position - 1 + 5];
                    } else if (orderType == 9) {
                        selectedIndex = codesWithOwnBest[position - 1 + 5];
                        selectedLabel = labelsWithOwnBest[position - 1 + 5];
                    }
                }
                // The receiver gets the label under "sjlx" and the row position under "pos"; the
                // code stays only in this popup's selectedIndex field.
                msg.setData(b);
                b.putString("sjlx", selectedLabel);
                b.putInt("pos", position);
                handler.sendMessage(msg);
                // The adapter's marker takes the row position, not the code, so that row is drawn
                // as selected next time the popup opens.
                adapter.selectedIndex = position;
                adapter.notifyDataSetChanged();
                dismiss();
            }
        });
        // 触摸内容区域时关闭弹窗
        contentView.setOnTouchListener(new View.OnTouchListener() {

            // Any touch reaching the content view dismisses a showing popup. Returning false
            // leaves the event unconsumed.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isShowing()) {
                    dismiss();
                }
                return false;
            }
        });

    }

    /**
     * The argument is matched against the same source codes as in the constructor (1020, 1000 and
     * so on), not against orderType values. Passing 2 through 9 matches no branch and leaves only
     * the limit row.
     */
    public void updateOrderType(int orderType) {

        populateItems(orderType);
    }

    /**
     * Moves only the adapter marker back to row 0; selectedIndex and selectedLabel keep their last
     * values.
     */
    public void clearSelection() {
        if (adapter != null) {
            adapter.selectedIndex = 0;
        }
    }

    /**
     * Takes a row position, the same kind of value the click handler stores, and leaves the
     * selected code and label untouched.
     */
    public void setSelection(int selectionIndex) {
        if (adapter != null) {
            adapter.selectedIndex = selectionIndex;
        }
    }

    /**
     * Always begins with the limit row from resources. For the matched group it appends the market
     * prefix plus "(label)" for each entry past index 4, and records the group in orderType so
     * click positions map back to the same arrays. For example, 1000 gives orderType 8 and three
     * rows: limit plus two from indexes 5 and 6.
     */
    private void populateItems(int sourceCode) {
        items.clear();
        items.add(context.getResources().getString(R.string.IDS_XianJiaWeitTuo));

        if (sourceCode == 1020 || sourceCode == 1090) {
            orderType = 2;
            for (int i = 0; i < marketOrderLabels.length; i++) {
                // Skipping indexes 0–4 keeps row position p aligned with array index p - 1 + 5 in
                // the click handler.
                if (i > 4) {
                    String str = context.getResources().getString(
                            R.string.IDS_ShiJiaWeitTuo)
                            + "(" + marketOrderLabels[i] + ")";
                    items.add(str);
                }
            }
        } else if (sourceCode == 1021 || sourceCode == 1091) {
            orderType = 3;
            for (int i = 0; i < labelsWithBestFive.length; i++) {
                if (i > 4) {
                    String str = context.getResources().getString(
                            R.string.IDS_ShiJiaWeitTuo)
                            + "(" + labelsWithBestFive[i] + ")";
                    items.add(str);
                }
            }

        } else if (sourceCode == 2000 || sourceCode == 2001
                || sourceCode == 2090 || sourceCode == 21001
                || sourceCode == 21005 || sourceCode == 22001) {
            orderType = 4;
            // labelsBasic has five entries, so this loop adds nothing.
            for (int i = 0; i < labelsBasic.length; i++) {
                if (i > 4) {
                    String str = context.getResources().getString(
                            R.string.IDS_ShiJiaWeitTuo)
                            + "(" + labelsBasic[i] + ")";
                    items.add(str);
                }
            }

        }

        else if (sourceCode == 2100 || sourceCode == 2101
                || sourceCode == 2102 || sourceCode == 2190
                || sourceCode == 21002
                || sourceCode == 21006) {
            orderType = 5;
            // The bound comes from the code array while the text comes from the label array; both
            // have six entries, which gives one market row.
            for (int i = 0; i < codesPlainMarket.length; i++) {
                if (i > 4) {
                    String str = context.getResources().getString(
                            R.string.IDS_ShiJiaWeitTuo)
                            + "(" + labelsPlainMarket[i] + ")";
                    items.add(str);
                }
            }



        } else if (sourceCode == 21003 || sourceCode == 2200
                || sourceCode == 21007
                || sourceCode == 2201 || sourceCode == 2290
                || sourceCode == 2202) {
            orderType = 6;
            for (int i = 0; i < labelsPlainMarketAlt.length; i++) {
                if (i > 4) {
                    String str = context.getResources().getString(
                            R.string.IDS_ShiJiaWeitTuo)
                            + "(" + labelsPlainMarketAlt[i] + ")";
                    items.add(str);
                }
            }

        } else if (sourceCode == 21004 || sourceCode == 2300
                || sourceCode == 2390) {// 最优一档五档
            orderType = 7;
            for (int i = 0; i < labelsBestOneBestFive.length; i++) {
                if (i > 4) {
                    String str = context.getResources().getString(
                            R.string.IDS_ShiJiaWeitTuo)
                            + "(" + labelsBestOneBestFive[i] + ")";
                    items.add(str);
                }
            }

        } else if (sourceCode == 1000) {
            orderType = 8;
            for (int i = 0; i < labelsFiveLevelInstant.length; i++) {
                if (i > 4) {
                    String str = context.getResources().getString(
                            R.string.IDS_ShiJiaWeitTuo)
                            + "(" + labelsFiveLevelInstant[i] + ")";
                    items.add(str);
                }
            }

        } else if (sourceCode == 1001) {// 本方对手以及五档即时成剩撤转限
            orderType = 9;
            for (int i = 0; i < labelsWithOwnBest.length; i++) {
                if (i > 4) {
                    String str = context.getResources().getString(
                            R.string.IDS_ShiJiaWeitTuo)
                            + "(" + labelsWithOwnBest[i] + ")";
                    items.add(str);
                }
            }
        }
    }
}
