/*
 * Shows four blocks of six index cells, one block each for the groups shangz, shenz, guzhi and
 * quanqiu as named in the code. The cells are filled from code lists in PbGlobalData and from
 * quotes in the HQ other data. loadData inflates the layout, sets StockListFragment.currentMode,
 * loads the code lists, binds the cells and then adds the page to contentFrame; refreshData later
 * rebinds the cells from fresh quotes. Tapping a group header sends command 801107 with that
 * group's KEY. Tapping a cell reads the name shown in it and opens the first code in allCodes with
 * that name, so bindItems must run before any tap.
 */
package com.galrero.pbmobile.hq.overview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.BasePager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.StockListFragment;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * 估值
 */
public class IndexPager extends BasePager implements View.OnClickListener {
    /**
     * Root inflated by loadData; bindItems finds every cell inside it.
     */
    private View pageView;
    /**
     * Group header layouts; tapping one sends 801107 with that group's KEY.
     */
    private RelativeLayout shangzLayout;
    private RelativeLayout shenzLayout;
    private RelativeLayout guzhiLayout;
    private RelativeLayout quanqiuLayout;
    /**
     * The same activity that was passed to the constructor.
     */
    private Context context;
    /**
     * Each group's included six-cell block. These blocks are also given this listener, but their
     * ids match no case in onClick.
     */
    private View shangzIncl;
    private View shenzIncl;
    private View quanqiuIncl;
    private View guzhiIncl;
    /**
     * Set to 1 here and not changed anywhere in this class.
     */
    private int currentTab = 1;
    /**
     * Flat list of all four groups' codes, searched by name in openSelectedDetail.
     */
    private ArrayList<PbCodeInfo> allCodes;
    /**
     * Per-group code lists taken from PbGlobalData; the entry at index k fills cell k of its
     * group.
     */
    private ArrayList<PbCodeInfo> shangzCodes;
    private ArrayList<PbCodeInfo> shenzCodes;
    private ArrayList<PbCodeInfo> guzhiCodes;
    private ArrayList<PbCodeInfo> quanqiuCodes;
    /**
     * One-element lists holding each group's included block; they are rebuilt on every bindItems
     * call.
     */
    private ArrayList<View> shangzViews;
    private ArrayList<View> shenzViews;
    private ArrayList<View> guzhiViews;
    private ArrayList<View> quanqiuViews;
    /**
     * Six cells per group in cell order; onClick turns cell k into index k of these lists.
     */
    private ArrayList<View> shangzItems;
    private ArrayList<View> shenzItems;
    private ArrayList<View> guzhiItems;
    private ArrayList<View> quanqiuItems;
    /**
     * Name text of the last tapped cell, which openSelectedDetail matches against ContractName.
     */
    private String selectedName;
    /**
     * The last tapped cell; it is used only to reach its name view.
     */
    private View selectedView;

    public IndexPager(Activity activity) {
        super(activity);
        context = activity;
    }

    /**
     * 加载布局并添加到内容容器上
     */
    @Override
    public void loadData() {
        // Inflated without a parent, so the cells are bound while the page is detached and are
        // attached only at the end, when contentFrame receives the page.
        pageView = View.inflate(activity, R.layout.pb_hq_gupiao_guzhi_pager, null);
        // Setting this static mode tells StockListFragment which pager is showing. It is set
        // before any views are bound.
        StockListFragment.currentMode = 2;
        shangzLayout = (RelativeLayout) pageView.findViewById(R.id.rl_shangz);
        shenzLayout = (RelativeLayout) pageView.findViewById(R.id.rl_shenz);
        guzhiLayout = (RelativeLayout) pageView.findViewById(R.id.rl_guzhi);
        quanqiuLayout = (RelativeLayout) pageView.findViewById(R.id.rl_quanqiu);
        // The headers share this pager as their listener, and onClick tells them apart by view id.
        shangzLayout.setOnClickListener(this);
        shenzLayout.setOnClickListener(this);
        guzhiLayout.setOnClickListener(this);
        quanqiuLayout.setOnClickListener(this);

        // The list is created only once, so later loadData calls append to the same list instead
        // of replacing it.
        if (allCodes == null) {
            allCodes = new ArrayList<>();
        }
        // loadCodes ends with its own bindItems call, and loadData calls bindItems once more right
        // after it.
        loadCodes();
        bindItems();
        // 将加载好的View添加到内容容器上
        contentFrame.addView(pageView);
    }

    // 获取四个分组的合约列表
    private void loadCodes() {
        // All four lists are re-fetched together if any one of them is missing, so the groups
        // always come from the same fetch.
        if (shangzCodes == null || shenzCodes == null || guzhiCodes == null || quanqiuCodes == null) {
            // Each getter's list is used as returned. If any of them is null, the append below is
            // skipped and the fetch is tried again on the next call.
            shangzCodes = PbGlobalData.getInstance().getGZZhiSZArray();
            shenzCodes = PbGlobalData.getInstance().getGNZhiShengZArray();
            guzhiCodes = PbGlobalData.getInstance().getGNZhiGZQHArray();
            quanqiuCodes = PbGlobalData.getInstance().getGuZhiQQArray();
        }

        // Codes are appended on every call and never cleared. Each loadData call adds the four
        // groups again, so allCodes can hold duplicates. Because openSelectedDetail stops at the
        // first name match, duplicates do not change which contract opens.
        if (allCodes != null && shangzCodes != null && shenzCodes != null && guzhiCodes != null && quanqiuCodes != null) {
            allCodes.addAll(shangzCodes);
            allCodes.addAll(shenzCodes);
            allCodes.addAll(guzhiCodes);
            allCodes.addAll(quanqiuCodes);
        }
        // Runs on every loadCodes call, so the cells are bound even when the code lists were
        // already fetched on an earlier call.
        bindItems();
    }

    /**
     * Re-finds every cell, rebuilds the item lists, re-attaches listeners, and rewrites names and
     * quotes from the current HQ data. It needs pageView, so loadData must have inflated the
     * layout first.
     */
    private void bindItems() {
        // The blocks are looked up again on every call, so the new pageView from a later loadData
        // is picked up.
        shangzIncl = pageView.findViewById(R.id.incl_shangz);
        shenzIncl = pageView.findViewById(R.id.incl_shenz);
        guzhiIncl = pageView.findViewById(R.id.incl_guzhi);
        quanqiuIncl = pageView.findViewById(R.id.incl_quanqiu);
        // Each group has a single included block, so every list of views holds one element. The
        // item lists below therefore hold six cells per group.
        shangzViews = new ArrayList<>();
        shenzViews = new ArrayList<>();
        guzhiViews = new ArrayList<>();
        quanqiuViews = new ArrayList<>();
        shangzViews.add(shangzIncl);
        shenzViews.add(shenzIncl);
        guzhiViews.add(guzhiIncl);
        quanqiuViews.add(quanqiuIncl);
        // A tap on a block's own area reaches onClick, but no case matches its id, so nothing
        // happens.
        shangzIncl.setOnClickListener(this);
        shenzIncl.setOnClickListener(this);
        guzhiIncl.setOnClickListener(this);
        quanqiuIncl.setOnClickListener(this);

        // The item lists keep the cell order one to six. onClick relies on this, because it maps
        // each cell id to the same index in these lists.
        shangzItems = new ArrayList<>();
        for (View view : shangzViews) {
            // The six cells of a group are found by ids inside its block; the other groups use
            // their own suffixed ids for the same six positions.
            shangzItems.add(view.findViewById(R.id.incld_one));
            shangzItems.add(view.findViewById(R.id.incld_two));
            shangzItems.add(view.findViewById(R.id.incld_three));
            shangzItems.add(view.findViewById(R.id.incld_four));
            shangzItems.add(view.findViewById(R.id.incld_five));
            shangzItems.add(view.findViewById(R.id.incld_six));
        }
        // Every cell uses this pager as its listener, so each tap goes through the id switch in
        // onClick.
        for (View view : shangzItems) {
            view.setOnClickListener(this);
        }
        shenzItems = new ArrayList<>();
        for (View view : shenzViews) {
            shenzItems.add(view.findViewById(R.id.incld_shenzhenone));
            shenzItems.add(view.findViewById(R.id.incld_shenzhentwo));
            shenzItems.add(view.findViewById(R.id.incld_shenzhenthree));
            shenzItems.add(view.findViewById(R.id.incld_shenzhenfour));
            shenzItems.add(view.findViewById(R.id.incld_shenzhenfive));
            shenzItems.add(view.findViewById(R.id.incld_shenzhensix));
        }
        for (View view : shenzItems) {
            view.setOnClickListener(this);
        }
        guzhiItems = new ArrayList<>();
        for (View view : guzhiViews) {
            guzhiItems.add(view.findViewById(R.id.incld_oneb));
            guzhiItems.add(view.findViewById(R.id.incld_twob));
            guzhiItems.add(view.findViewById(R.id.incld_threeb));
            guzhiItems.add(view.findViewById(R.id.incld_fourb));
            guzhiItems.add(view.findViewById(R.id.incld_fiveb));
            guzhiItems.add(view.findViewById(R.id.incld_sixb));
        }
        for (View view : guzhiItems) {
            view.setOnClickListener(this);
        }
        quanqiuItems = new ArrayList<>();
        for (View view : quanqiuViews) {
            quanqiuItems.add(view.findViewById(R.id.incld_onec));
            quanqiuItems.add(view.findViewById(R.id.incld_twoc));
            quanqiuItems.add(view.findViewById(R.id.incld_threec));
            quanqiuItems.add(view.findViewById(R.id.incld_fourc));
            quanqiuItems.add(view.findViewById(R.id.incld_fivec));
            quanqiuItems.add(view.findViewById(R.id.incld_sixc));
        }
        for (View view : quanqiuItems) {
            view.setOnClickListener(this);
        }
        // One four-slot array is reused for every cell: the cell's tv_name, tv_detail_now_price,
        // tv_detail_price and tv_detail_zd views, found by the same ids in each cell.
        TextView[] views = new TextView[4];
        // The loops run in the order quanqiu, shangz, shenz, guzhi, not in the header order. With
        // six cells each, i runs from 0 to 5 in the first loop, reaches 6, and is reset to 0 at
        // the first cell of the next group.
        int i = 0;
        for (View view : quanqiuItems) {
            // The counter i is shared by all four loops and wraps back to 0 every six items. Each
            // group has exactly six cells, so every group starts again at index 0 of its own code
            // list. If a group ever gets more or fewer cells, the indices for the following groups
            // shift.
            if (i == 6) {
                i = 0;
            }
            views[0] = (TextView) view.findViewById(R.id.tv_name);
            views[1] = (TextView) view.findViewById(R.id.tv_detail_now_price);
            views[2] = (TextView) view.findViewById(R.id.tv_detail_price);
            views[3] = (TextView) view.findViewById(R.id.tv_detail_zd);
            // An empty global list returns from the whole method here. That means the Shanghai,
            // Shenzhen and guzhi cells are not filled on this pass either, and keep their previous
            // text.
            if (quanqiuCodes.size() <= 0)
                return;
            // Cells past the end of the list keep their text. For example, with four global codes,
            // cells 5 and 6 are skipped and i still ends at 6, so the next group starts at 0.
            if (i >= quanqiuCodes.size()) {
                i++;
                continue;
            }
            // The name comes from the code list and is what a later tap on this cell reads back.
            views[0].setText(quanqiuCodes.get(i).ContractName);
            // A new record is made for each cell, so values from the previous cell never carry
            // over.
            PbStockRecord stockrecord = new PbStockRecord();
            // A fresh record is filled by search(). When no quote is found, the three value fields
            // show "--" and their colours are left unchanged.
            if (PbHQDataManager.getInstance().getHQData_Other().search(stockrecord, quanqiuCodes.get(i).MarketID, quanqiuCodes.get(i).ContractID)) {
                // Text and colour come from QuoteFormatter fields 17 and 5, and for the last view
                // the text comes from field 24 and the colour from field 23.
                views[1].setText(QuoteFormatter.getFieldTextOf(stockrecord, 17));
                views[1].setTextColor(QuoteFormatter.getFieldColor(stockrecord, 17));
                views[2].setText(QuoteFormatter.getFieldTextOf(stockrecord, 5));
                views[2].setTextColor(QuoteFormatter.getFieldColor(stockrecord, 5));
                views[3].setText(QuoteFormatter.getFieldTextOf(stockrecord, 24));
                views[3].setTextColor(QuoteFormatter.getFieldColor(stockrecord, 23));
            } else {
                views[1].setText("--");
                views[2].setText("--");
                views[3].setText("--");
            }
            i++;
        }
        // An empty shangzCodes does not return, unlike an empty global list; every cell simply
        // fails the size check and keeps its text.
        for (View view : shangzItems) {
            if (i == 6) {
                i = 0;
            }
            views[0] = (TextView) view.findViewById(R.id.tv_name);
            views[1] = (TextView) view.findViewById(R.id.tv_detail_now_price);
            views[2] = (TextView) view.findViewById(R.id.tv_detail_price);
            views[3] = (TextView) view.findViewById(R.id.tv_detail_zd);
            // Cells beyond the size of shangzCodes are skipped, but the counter still advances.
            if (i >= shangzCodes.size()) {
                i++;
                continue;
            }
            views[0].setText(shangzCodes.get(i).ContractName);
            PbStockRecord stockrecord = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_Other().search(stockrecord, shangzCodes.get(i).MarketID, shangzCodes.get(i).ContractID)) {
                views[1].setText(QuoteFormatter.getFieldTextOf(stockrecord, 17));
                views[1].setTextColor(QuoteFormatter.getFieldColor(stockrecord, 17));
                views[2].setText(QuoteFormatter.getFieldTextOf(stockrecord, 5));
                views[2].setTextColor(QuoteFormatter.getFieldColor(stockrecord, 5));
                views[3].setText(QuoteFormatter.getFieldTextOf(stockrecord, 24));
                views[3].setTextColor(QuoteFormatter.getFieldColor(stockrecord, 23));
            } else {
                views[1].setText("--");
                views[2].setText("--");
                views[3].setText("--");
            }
            i++;
        }
        for (View view : shenzItems) {
            if (i == 6) {
                i = 0;
            }
            views[0] = (TextView) view.findViewById(R.id.tv_name);
            views[1] = (TextView) view.findViewById(R.id.tv_detail_now_price);
            views[2] = (TextView) view.findViewById(R.id.tv_detail_price);
            views[3] = (TextView) view.findViewById(R.id.tv_detail_zd);
            // Cells beyond the size of shenzCodes are skipped, but the counter still advances.
            if (i >= shenzCodes.size()) {
                i++;
                continue;
            }
            // The name is set before the quote lookup, so a cell with no quote still shows its
            // name and can be tapped.
            views[0].setText(shenzCodes.get(i).ContractName);
            PbStockRecord stockrecord = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_Other().search(stockrecord, shenzCodes.get(i).MarketID, shenzCodes.get(i).ContractID)) {
                views[1].setText(QuoteFormatter.getFieldTextOf(stockrecord, 17));
                views[1].setTextColor(QuoteFormatter.getFieldColor(stockrecord, 17));
                views[2].setText(QuoteFormatter.getFieldTextOf(stockrecord, 5));
                views[2].setTextColor(QuoteFormatter.getFieldColor(stockrecord, 5));
                views[3].setText(QuoteFormatter.getFieldTextOf(stockrecord, 24));
                views[3].setTextColor(QuoteFormatter.getFieldColor(stockrecord, 23));
            } else {
                views[1].setText("--");
                views[2].setText("--");
                views[3].setText("--");
            }
            i++;
        }
        for (View view : guzhiItems) {
            if (i == 6) {
                i = 0;
            }
            // If there are fewer than six guzhi codes, the trailing cells are skipped and keep
            // their layout text. The counter is not advanced for them.
            if (i >= guzhiCodes.size()) {
                // For example, with four guzhi codes, cells 1 to 4 take codes 0 to 3, and i stays
                // at 4 for cells 5 and 6.
                continue;
            }
            // In this loop the views are looked up only for cells that receive a code, after the
            // size check.
            views[0] = (TextView) view.findViewById(R.id.tv_name);
            views[1] = (TextView) view.findViewById(R.id.tv_detail_now_price);
            views[2] = (TextView) view.findViewById(R.id.tv_detail_price);
            views[3] = (TextView) view.findViewById(R.id.tv_detail_zd);
            views[0].setText(guzhiCodes.get(i).ContractName);
            PbStockRecord stockrecord = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_Other().search(stockrecord, guzhiCodes.get(i).MarketID, guzhiCodes.get(i).ContractID)) {
                views[1].setText(QuoteFormatter.getFieldTextOf(stockrecord, 17));
                views[1].setTextColor(QuoteFormatter.getFieldColor(stockrecord, 17));
                views[2].setText(QuoteFormatter.getFieldTextOf(stockrecord, 5));
                views[2].setTextColor(QuoteFormatter.getFieldColor(stockrecord, 5));
                views[3].setText(QuoteFormatter.getFieldTextOf(stockrecord, 24));
                views[3].setTextColor(QuoteFormatter.getFieldColor(stockrecord, 23));
            } else {
                views[1].setText("--");
                views[2].setText("--");
                views[3].setText("--");
            }
            i++;
        }
    }

    /**
     * 点击跳转的事件
     */
    @Override
    public void onClick(View v) {
        // command stays null except in the header cases; cell taps build their own command inside
        // openSelectedDetail.
        PbUICommand command = null;
        // The intent and bundle are built for every tap but used only by the header cases.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        intent.putExtra("STOCKBUNDLE", bundle);
        // The bundle is attached before the switch. Every branch re-puts it after adding its KEY.
        switch (v.getId()) {
            case R.id.rl_shangz:
                // KEY identifies the group for command 801107: 1 Shanghai, 2 Shenzhen, 3 guzhi, 4
                // global. This matches the order of the header layouts.
                bundle.putInt("KEY", 1);
                intent.putExtra("STOCKBUNDLE", bundle);
                // The header command runs at once, with this pager's activity and the intent
                // carrying STOCKBUNDLE.
                command = new PbUICommand(801107, activity, intent, false);
                PbUIManager.getInstance().execUICommand(command);
                break;
            case R.id.rl_shenz:
                bundle.putInt("KEY", 2);
                intent.putExtra("STOCKBUNDLE", bundle);
                command = new PbUICommand(801107, activity, intent, false);
                PbUIManager.getInstance().execUICommand(command);
                break;
            case R.id.rl_guzhi:
                bundle.putInt("KEY", 3);
                intent.putExtra("STOCKBUNDLE", bundle);
                command = new PbUICommand(801107, activity, intent, false);
                PbUIManager.getInstance().execUICommand(command);
                break;
            case R.id.rl_quanqiu:
                bundle.putInt("KEY", 4);
                intent.putExtra("STOCKBUNDLE", bundle);
                command = new PbUICommand(801107, activity, intent, false);
                PbUIManager.getInstance().execUICommand(command);
                break;
            case R.id.incld_one:
                // The cell cases map id to index: the six ids of each group, from one to six,
                // become indices 0 to 5 of that group's item list.
                selectedView = shangzItems.get(0);
                // The name is read from the text on the tapped cell, so it matches a code only
                // after bindItems has filled that cell.
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_one).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_two:
                selectedView = shangzItems.get(1);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_two).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_three:
                selectedView = shangzItems.get(2);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_three).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_four:
                selectedView = shangzItems.get(3);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_four).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_five:
                selectedView = shangzItems.get(4);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_five).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_six:
                selectedView = shangzItems.get(5);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_six).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_shenzhenone:
                selectedView = shenzItems.get(0);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_shenzhenone).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_shenzhentwo:
                selectedView = shenzItems.get(1);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_shenzhentwo).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_shenzhenthree:
                selectedView = shenzItems.get(2);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_shenzhenthree).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_shenzhenfour:
                selectedView = shenzItems.get(3);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_shenzhenfour).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_shenzhenfive:
                selectedView = shenzItems.get(4);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_shenzhenfive).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_shenzhensix:
                selectedView = shenzItems.get(5);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_shenzhensix).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_oneb:
                // A guzhi cell that bindItems skipped still carries its layout text; if that text
                // matches no code, nothing opens.
                selectedView = guzhiItems.get(0);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_oneb).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_twob:
                selectedView = guzhiItems.get(1);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_twob).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_threeb:
                selectedView = guzhiItems.get(2);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_threeb).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_fourb:
                selectedView = guzhiItems.get(3);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_fourb).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_fiveb:
                selectedView = guzhiItems.get(4);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_fiveb).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_sixb:
                selectedView = guzhiItems.get(5);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_sixb).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_onec:
                // The global cells come last in the switch but were the first filled in bindItems;
                // only the cell order within each group links an id to its index.
                selectedView = quanqiuItems.get(0);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_onec).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_twoc:
                selectedView = quanqiuItems.get(1);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_twoc).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_threec:
                selectedView = quanqiuItems.get(2);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_threec).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_fourc:
                selectedView = quanqiuItems.get(3);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_fourc).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_fivec:
                selectedView = quanqiuItems.get(4);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_fivec).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
            case R.id.incld_sixc:
                selectedView = quanqiuItems.get(5);
                selectedName = ((TextView) selectedView.findViewById(R.id.incld_sixc).findViewById(R.id.tv_name)).getText().toString();
                openSelectedDetail();
                break;
        }
    }

    /**
     * Opens the quote detail for the code whose name equals selectedName. selectedName must be set
     * first, and allCodes must have been filled by loadCodes.
     */
    private void openSelectedDetail() {
        // The first code in allCodes whose ContractName equals the tapped cell's text wins.
        // allCodes is ordered Shanghai, Shenzhen, guzhi, then global, so if two groups share a
        // name, the earlier group's contract opens.
        for (PbCodeInfo codeInfo : allCodes) {
            // ContractName must be non-null for every code in allCodes, because equals is called
            // on it.
            if (codeInfo.ContractName.equals(selectedName)) {
                if (allCodes != null && allCodes.size() > 0) {
                    PbNameTable pbNameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
                    // A market without a name table moves on to the next code rather than
                    // stopping. A later entry with the same name can still match.
                    if (pbNameTable == null)
                        continue;
                    PbNameTableItem stocknametableitem = new PbNameTableItem();
                    // getItemData fills the new item in place, and its return value is not read.
                    pbNameTable.getItemData(stocknametableitem, codeInfo.MarketID, codeInfo.ContractID);
                    if (stocknametableitem == null)
                        continue;
                    // Until a cloud token exists, opening the detail page (801001) is replaced by
                    // the register page whenever the global settings require registration for that
                    // page.
                    if (CloudCertifyManager.getInstance().isCloudTokenEmpty() && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                        CloudCertifyManager.getInstance().openRegisterPage(false);
                    } else {
                        Intent intent = new Intent();
                        // The market, code and groupflag extras come from the name-table item, not
                        // from the PbCodeInfo in allCodes.
                        intent.putExtra("market", stocknametableitem.MarketID);
                        intent.putExtra("code", stocknametableitem.ContractID);
                        intent.putExtra("groupflag", stocknametableitem.GroupFlag);
                        // Only the three contract extras are sent; no stockindex is set here, and
                        // mCurrentStockArray is left as it is.
                        PbUICommand command = new PbUICommand(801001, activity, intent, false);
                        PbUIManager.getInstance().execUICommand(command);
                    }
                }
                // The search stops after the first name match, even if that match produced no
                // navigation.
                break;
            }
        }
    }

    @Override
    public void refreshData() {
        // A refresh rebinds the cells from the current HQ data without fetching the code lists
        // again or changing allCodes.
        bindItems();
    }
}
