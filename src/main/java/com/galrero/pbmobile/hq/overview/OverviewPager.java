/*
 * Builds one overview page and keeps it up to date: four tiles show the first four entries of
 * indexList, six tiles show lzhyList (slots 0–2) and lzglList (slots 3–5) with their lead stock,
 * and an expandable ranking list is backed by TopRankExpandableAdapter. loadData must run first,
 * because it inflates the layout, collects the TextViews into parallel lists and builds the
 * adapter and listeners. refreshData then repaints everything from the PbHQDataManager caches.
 * rankData, rankMap and the two lists are shared with the StockListFragment controller, and
 * opening a ranking group asks that controller for its contracts. Taps become PbUICommand calls
 * sent through PbUIManager, which carry Intent extras.
 */
package com.galrero.pbmobile.hq.overview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.BasePager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.hq.StockListFragment;
import com.galrero.pbmobile.hq.adapter.TopRankExpandableAdapter;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbIndexRecord;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements OnClickListener so every tile registered in loadData is handled by one onClick, which
 * tells them apart by view id.
 */
@SuppressLint("ResourceAsColor")
public class OverviewPager extends BasePager implements View.OnClickListener {
    /**
     * Root of the inflated layout; it is attached to the inherited contentFrame only at the end of
     * loadData.
     */
    private View pagerView;
    /**
     * nameViews, nowPriceViews, priceViews and zdViews are parallel lists. Index i holds the views
     * of tile i, which always shows indexList entry i, in the order incl_shangz, incl_shengz,
     * incl_changye, incl_husheng.
     */
    private ArrayList<TextView> nameViews;
    private ArrayList<TextView> nowPriceViews;
    private ArrayList<TextView> priceViews;
    private ArrayList<TextView> zdViews;

    /**
     * These five lists have six slots each: 0–2 are incl_lzhybk1..3, filled from lzhyList, and 3–5
     * are incl_lzglbk1..3, filled from lzglList. updateLeadStocks relies on that +3 offset.
     */
    private ArrayList<TextView> bkNameViews;
    private ArrayList<TextView> bkZdfViews;
    private ArrayList<TextView> stockNameViews;
    private ArrayList<TextView> stockPriceViews;
    private ArrayList<TextView> stockZdfViews;

    private ExpandableListView expandList;
    private TopRankExpandableAdapter rankAdapter;

    /**
     * Stays null until loadIndexData reads it from PbGlobalData; after that it is kept and never
     * read again.
     */
    private ArrayList<PbCodeInfo> indexList;
    /**
     * One entry per ranking group. Group clicks toggle each entry's isExpand flag, and
     * adjustListHeight reads it, so positions here must match the adapter's group positions.
     */
    private ArrayList<PbTopRankData> rankData;
    /**
     * Keyed by each rankData entry's id; setupAdapter gives every id a fresh empty list.
     */
    private HashMap<Short, ArrayList<PbTopRankData>> rankMap;
    /**
     * Copied into PbGlobalData.mCurrentStockArray whenever a ranking child is tapped.
     */
    private ArrayList<PbNameTableItem> stockList;
    private StockListFragment parentController;
    private TradeLoginHandler rankHelper;

    /**
     * Both fields point to the controller's sortedListA and sortedListB objects as they were at
     * construction, so changes to those objects show up here, but a later replacement of the
     * controller's fields does not.
     */
    public ArrayList<PbNameTableItem> lzhyList;
    public ArrayList<PbNameTableItem> lzglList;


    /**
     * Only stores references; no view exists until loadData runs, so refreshData and setStockList
     * must not be called before it.
     */
    public OverviewPager(Activity activity, ArrayList<PbTopRankData> rankData, HashMap<Short, ArrayList<PbTopRankData>> rankMap, TradeLoginHandler rankHelper, StockListFragment controller, ArrayList<PbNameTableItem> stockList) {
        super(activity);
        this.rankData = rankData;
        this.rankMap = rankMap;
        this.parentController = controller;
        this.rankHelper = rankHelper;
        this.stockList = stockList;
        this.lzhyList = controller.sortedListA;
        this.lzglList = controller.sortedListB;
    }

    @Override
    public void loadData() {
        // Inflated with no parent; contentFrame receives it only after every view has been looked
        // up and filled.
        pagerView = View.inflate(activity, R.layout.pb_hq_gupiao_husheng_pager, null);
        // Resets the static StockListFragment.currentMode to 0 every time this page builds its
        // view.
        StockListFragment.currentMode = 0;
        View incl_shangz = pagerView.findViewById(R.id.incl_shangz);
        View incl_shengz = pagerView.findViewById(R.id.incl_shengz);
        View incl_changye = pagerView.findViewById(R.id.incl_changye);
        View incl_husheng = pagerView.findViewById(R.id.incl_husheng);

        View incl_lzhybk1 = pagerView.findViewById(R.id.incl_lzhybk1);
        View incl_lzhybk2 = pagerView.findViewById(R.id.incl_lzhybk2);
        View incl_lzhybk3 = pagerView.findViewById(R.id.incl_lzhybk3);
        View incl_lzglbk1 = pagerView.findViewById(R.id.incl_lzglbk1);
        View incl_lzglbk2 = pagerView.findViewById(R.id.incl_lzglbk2);
        View incl_lzglbk3 = pagerView.findViewById(R.id.incl_lzglbk3);

        incl_shangz.setOnClickListener(this);
        incl_shengz.setOnClickListener(this);
        incl_changye.setOnClickListener(this);
        incl_husheng.setOnClickListener(this);

        // The registration order does not matter, because onClick picks the action from the view
        // id.
        incl_lzhybk1.setOnClickListener(this);
        incl_lzglbk1.setOnClickListener(this);
        incl_lzhybk2.setOnClickListener(this);
        incl_lzglbk2.setOnClickListener(this);
        incl_lzhybk3.setOnClickListener(this);
        incl_lzglbk3.setOnClickListener(this);


        // New lists on every call, so calling loadData again drops the references to the old
        // views.
        nameViews = new ArrayList<>();
        nowPriceViews = new ArrayList<>();
        priceViews = new ArrayList<>();
        zdViews = new ArrayList<>();

        bkNameViews = new ArrayList<>();
        bkZdfViews = new ArrayList<>();
        stockNameViews = new ArrayList<>();
        stockPriceViews = new ArrayList<>();
        stockZdfViews = new ArrayList<>();

        // The order of these adds fixes the tile-to-index mapping that updateIndexViews and
        // onClick both assume.
        nameViews.add((TextView) incl_shangz.findViewById(R.id.tv_name));
        nameViews.add((TextView) incl_shengz.findViewById(R.id.tv_name));
        nameViews.add((TextView) incl_changye.findViewById(R.id.tv_name));
        nameViews.add((TextView) incl_husheng.findViewById(R.id.tv_name));

        nowPriceViews.add((TextView) incl_shangz.findViewById(R.id.tv_detail_now_price));
        nowPriceViews.add((TextView) incl_shengz.findViewById(R.id.tv_detail_now_price));
        nowPriceViews.add((TextView) incl_changye.findViewById(R.id.tv_detail_now_price));
        nowPriceViews.add((TextView) incl_husheng.findViewById(R.id.tv_detail_now_price));

        priceViews.add((TextView) incl_shangz.findViewById(R.id.tv_detail_price));
        priceViews.add((TextView) incl_shengz.findViewById(R.id.tv_detail_price));
        priceViews.add((TextView) incl_changye.findViewById(R.id.tv_detail_price));
        priceViews.add((TextView) incl_husheng.findViewById(R.id.tv_detail_price));

        zdViews.add((TextView) incl_shangz.findViewById(R.id.tv_detail_zd));
        zdViews.add((TextView) incl_shengz.findViewById(R.id.tv_detail_zd));
        zdViews.add((TextView) incl_changye.findViewById(R.id.tv_detail_zd));
        zdViews.add((TextView) incl_husheng.findViewById(R.id.tv_detail_zd));

        // The lzhy tiles come before the lzgl tiles here, giving the 0–2 / 3–5 slot split.
        bkNameViews.add((TextView) incl_lzhybk1.findViewById(R.id.tv_bankuai_name));
        bkNameViews.add((TextView) incl_lzhybk2.findViewById(R.id.tv_bankuai_name));
        bkNameViews.add((TextView) incl_lzhybk3.findViewById(R.id.tv_bankuai_name));
        bkNameViews.add((TextView) incl_lzglbk1.findViewById(R.id.tv_bankuai_name));
        bkNameViews.add((TextView) incl_lzglbk2.findViewById(R.id.tv_bankuai_name));
        bkNameViews.add((TextView) incl_lzglbk3.findViewById(R.id.tv_bankuai_name));

        bkZdfViews.add((TextView) incl_lzhybk1.findViewById(R.id.tv_bankuai_zdf));
        bkZdfViews.add((TextView) incl_lzhybk2.findViewById(R.id.tv_bankuai_zdf));
        bkZdfViews.add((TextView) incl_lzhybk3.findViewById(R.id.tv_bankuai_zdf));
        bkZdfViews.add((TextView) incl_lzglbk1.findViewById(R.id.tv_bankuai_zdf));
        bkZdfViews.add((TextView) incl_lzglbk2.findViewById(R.id.tv_bankuai_zdf));
        bkZdfViews.add((TextView) incl_lzglbk3.findViewById(R.id.tv_bankuai_zdf));

        stockNameViews.add((TextView) incl_lzhybk1.findViewById(R.id.tv_detail_stock_name));
        stockNameViews.add((TextView) incl_lzhybk2.findViewById(R.id.tv_detail_stock_name));
        stockNameViews.add((TextView) incl_lzhybk3.findViewById(R.id.tv_detail_stock_name));
        stockNameViews.add((TextView) incl_lzglbk1.findViewById(R.id.tv_detail_stock_name));
        stockNameViews.add((TextView) incl_lzglbk2.findViewById(R.id.tv_detail_stock_name));
        stockNameViews.add((TextView) incl_lzglbk3.findViewById(R.id.tv_detail_stock_name));

        stockPriceViews.add((TextView) incl_lzhybk1.findViewById(R.id.tv_detail_stock_price));
        stockPriceViews.add((TextView) incl_lzhybk2.findViewById(R.id.tv_detail_stock_price));
        stockPriceViews.add((TextView) incl_lzhybk3.findViewById(R.id.tv_detail_stock_price));
        stockPriceViews.add((TextView) incl_lzglbk1.findViewById(R.id.tv_detail_stock_price));
        stockPriceViews.add((TextView) incl_lzglbk2.findViewById(R.id.tv_detail_stock_price));
        stockPriceViews.add((TextView) incl_lzglbk3.findViewById(R.id.tv_detail_stock_price));

        stockZdfViews.add((TextView) incl_lzhybk1.findViewById(R.id.tv_detail_stock_zdf));
        stockZdfViews.add((TextView) incl_lzhybk2.findViewById(R.id.tv_detail_stock_zdf));
        stockZdfViews.add((TextView) incl_lzhybk3.findViewById(R.id.tv_detail_stock_zdf));
        stockZdfViews.add((TextView) incl_lzglbk1.findViewById(R.id.tv_detail_stock_zdf));
        stockZdfViews.add((TextView) incl_lzglbk2.findViewById(R.id.tv_detail_stock_zdf));
        stockZdfViews.add((TextView) incl_lzglbk3.findViewById(R.id.tv_detail_stock_zdf));

        // Must be found before loadIndexData, since setupAdapter and bindListeners both use
        // expandList.
        expandList = (ExpandableListView) pagerView.findViewById(R.id.expandableListView);
        loadIndexData();
        contentFrame.addView(pagerView);

    }

    /**
     * Requires loadData to have run, since notifyAdapterChanged reads the adapter from expandList.
     * Each step only repaints from cached quote data and sends no request.
     */
    @Override
    public void refreshData() {
        updateIndexViews();
        notifyAdapterChanged();
        updateLeadStocks();
    }

    /**
     * For each list item, looks up its record in getHQData_Other. On a hit it shows the name,
     * field 24 text coloured by field 23, and the lead stock's name, price and up-rate. On a miss
     * it shows "--" in all five views of that slot.
     */
    private void updateLeadStocks() {
        if (lzhyList != null) {
            for (int i = 0; i < lzhyList.size(); i++) {
                PbNameTableItem item = lzhyList.get(i);
                PbStockRecord record = new PbStockRecord();
                // A new PbStockRecord is filled in place by search, and the boolean decides which
                // branch runs.
                if (PbHQDataManager.getInstance().getHQData_Other().search(record, item.MarketID, item.ContractID)) {
                    String bkName = record.ContractName;
                    String bkZdf = QuoteFormatter.getFieldTextOf(record, 24);
                    int bkZdfColor = QuoteFormatter.getFieldColor(record, 23);

                    PbIndexRecord indexRecord = record.IndexRecord;

                    // lead stock is given as "code.exchange"
                    String[] leadStock = record.IndexRecord.LeadStock.split("\\.");
                    // Example: "123456.SHSE" splits into ["123456", "SHSE"], giving stockId
                    // "123456" and market 1000. Any second part without "SHSE" gives 1001. With no
                    // dot the length is 1, so nothing is written and the slot keeps its previous
                    // text.
                    if (leadStock.length >= 2) {
                        String stockId = leadStock[0];
                        short marketId = (short) (leadStock[1].contains("SHSE") ? 1000 : 1001);
                        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short) marketId);
                        PbNameTableItem nameItem = new PbNameTableItem();
                        // If no name table exists for the market, nameItem keeps its constructor
                        // defaults, and those defaults feed the name, PriceDecimal and PriceRate
                        // used below.
                        if (nameTable != null) {
                            nameTable.getItemData(nameItem, marketId, stockId);
                        }

                        // The raw LeadStockPrice is scaled with the lead stock's own PriceDecimal
                        // and PriceRate from its name table entry, not with the board record's.
                        String leadStockPrice = QuoteFormatter.formatScaledValue(indexRecord.LeadStockPrice, nameItem.PriceDecimal, nameItem.PriceRate, false);

                        bkNameViews.get(i).setText(bkName);
                        bkZdfViews.get(i).setText(bkZdf);
                        bkZdfViews.get(i).setTextColor(bkZdfColor);
                        stockNameViews.get(i).setText(nameItem.ContractName);
                        stockPriceViews.get(i).setText(leadStockPrice);
                        // Two decimals plus a percent sign, so an up-rate of 1.234 shows as
                        // "1.23%". String.format uses the default locale.
                        stockZdfViews.get(i).setText(String.format("%.2f", indexRecord.LeadStockUpRate) + "%");
                    }
                } else {
                    bkNameViews.get(i).setText("--");
                    bkZdfViews.get(i).setText("--");
                    stockNameViews.get(i).setText("--");
                    stockPriceViews.get(i).setText("--");
                    stockZdfViews.get(i).setText("--");
                }
            }
        }

        // Same steps as the lzhyList loop, but every view index is shifted by 3, so lzglList item
        // 0 writes slot 3.
        if (lzglList != null) {
            for (int i = 0; i < lzglList.size(); i++) {
                PbNameTableItem item = lzglList.get(i);
                PbStockRecord record = new PbStockRecord();
                if (PbHQDataManager.getInstance().getHQData_Other().search(record, item.MarketID, item.ContractID)) {
                    String bkName = record.ContractName;
                    String bkZdf = QuoteFormatter.getFieldTextOf(record, 24);
                    int bkZdfColor = QuoteFormatter.getFieldColor(record, 23);

                    PbIndexRecord indexRecord = record.IndexRecord;

                    String[] leadStock = record.IndexRecord.LeadStock.split("\\.");
                    if (leadStock.length >= 2) {
                        String stockId = leadStock[0];
                        short marketId = (short) (leadStock[1].contains("SHSE") ? 1000 : 1001);
                        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short) marketId);
                        PbNameTableItem nameItem = new PbNameTableItem();
                        if (nameTable != null) {
                            nameTable.getItemData(nameItem, marketId, stockId);
                        }

                        String leadStockPrice = QuoteFormatter.formatScaledValue(indexRecord.LeadStockPrice, nameItem.PriceDecimal, nameItem.PriceRate, false);

                        // i + 3 selects the incl_lzglbk tiles added after the three incl_lzhybk
                        // tiles in loadData.
                        bkNameViews.get(i + 3).setText(bkName);
                        bkZdfViews.get(i + 3).setText(bkZdf);
                        bkZdfViews.get(i + 3).setTextColor(bkZdfColor);
                        stockNameViews.get(i + 3).setText(nameItem.ContractName);
                        stockPriceViews.get(i + 3).setText(leadStockPrice);
                        stockZdfViews.get(i + 3).setText(String.format("%.2f", indexRecord.LeadStockUpRate) + "%");
                    }
                } else {
                    bkNameViews.get(i + 3).setText("--");
                    bkZdfViews.get(i + 3).setText("--");
                    stockNameViews.get(i + 3).setText("--");
                    stockPriceViews.get(i + 3).setText("--");
                    stockZdfViews.get(i + 3).setText("--");
                }
            }
        }
    }

    /**
     * Replaces the list copied on a child tap and re-measures the list height; it does not notify
     * the adapter.
     */
    public void setStockList(ArrayList<PbNameTableItem> list) {
        this.stockList = list;
        adjustListHeight(expandList);
    }

    /**
     * The adapter must already be set by setupAdapter; notifying it redraws the visible ranking
     * rows from rankData and rankMap.
     */
    public void notifyAdapterChanged() {
        BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) expandList.getExpandableListAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Covers at most four tiles and never more than indexList holds. The name is always written;
     * on a quote hit, fields 5 and 17 set their text and colour, and field 24 text is coloured by
     * field 23. On a miss only the three value views get "--", and their colours stay as they
     * were.
     */
    private void updateIndexViews() {
        for (int i = 0; i < 4 && i < indexList.size(); i++) {
            nameViews.get(i).setText(indexList.get(i).ContractName);
            PbStockRecord record = new PbStockRecord();
            // The last argument of getData is false here, unlike the search call in
            // updateLeadStocks.
            if (PbHQDataManager.getInstance().getHQData_Other().getData(record, indexList.get(i).MarketID, indexList.get(i).ContractID, false)) {
                String price = QuoteFormatter.getFieldTextOf(record, 5);
                String nowPrice = QuoteFormatter.getFieldTextOf(record, 17);
                String zd = QuoteFormatter.getFieldTextOf(record, 24);

                priceViews.get(i).setText(price);
                priceViews.get(i).setTextColor(QuoteFormatter.getFieldColor(record, 5));
                nowPriceViews.get(i).setText(nowPrice);
                nowPriceViews.get(i).setTextColor(QuoteFormatter.getFieldColor(record, 17));
                zdViews.get(i).setText(zd);
                zdViews.get(i).setTextColor(QuoteFormatter.getFieldColor(record, 23));
            } else {
                nowPriceViews.get(i).setText("--");
                priceViews.get(i).setText("--");
                zdViews.get(i).setText("--");
            }
        }
    }


    private void loadIndexData() {
        // Loaded only once; later calls reuse the same list.
        if (indexList == null) {
            indexList = PbGlobalData.getInstance().getHSZhiShuArray();
        }
        // Names are written before any quote lookup, so a tile shows its name even if no quote is
        // cached.
        for (int i = 0; i < 4 && i < indexList.size(); i++) {
            nameViews.get(i).setText(indexList.get(i).ContractName);
        }

        PbLog.i("PbGaiLanPager", "马上刷新沪深页面数据");
        // Index quotes are painted first, then the adapter is built; bindListeners comes last
        // because the child listener reads rankAdapter.
        updateIndexViews();
        setupAdapter();
        bindListeners();
    }

    private void bindListeners() {
        expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // The listener runs before the default toggle, so an expanded group here is about
                // to collapse. Its flag is cleared and the height re-measured at once. A collapsed
                // group is flagged and its contracts are requested from the controller, with no
                // height change here.
                if (parent.isGroupExpanded(groupPosition)) {
                    rankData.get(groupPosition).isExpand = false;
                    adjustListHeight(expandList);
                } else {
                    rankData.get(groupPosition).isExpand = true;
                    parentController.requestRankContracts(groupPosition);
                }
                // Returning false lets ExpandableListView carry out its own expand or collapse.
                return false;
            }
        });
        expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // When the cloud token is empty and PbGlobalData says command 801001 needs a
                // registration check, the register page opens instead of the quote page.
                if (CloudCertifyManager.getInstance().isCloudTokenEmpty() && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                    CloudCertifyManager.getInstance().openRegisterPage(false);
                } else {
                    // Cleared and then refilled with this page's stockList, so the opened page
                    // sees that list; childPosition is passed as "stockindex".
                    PbGlobalData.getInstance().mCurrentStockArray.clear();
                    PbTopRankData tmpData = rankAdapter.getChildItem(
                            groupPosition, childPosition);
                    PbGlobalData.getInstance().mCurrentStockArray.addAll(stockList);
                    Intent intent = new Intent();
                    intent.putExtra("market", tmpData.market);
                    intent.putExtra("code", tmpData.code);
                    intent.putExtra("stockindex", childPosition);

                    // The group flag is fixed at 20 for every ranking child, unlike openStock,
                    // which takes GroupFlag from the name table.
                    intent.putExtra("groupflag", (short) 20);
                    PbUICommand cmd = new PbUICommand(801001, activity, intent, false);
                    PbUIManager.getInstance().execUICommand(cmd);

                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });


    }

    public void setupAdapter() {
        // Called before the loop, so the loop sees rankData as it stands after the controller's
        // ini load.
        parentController.loadTopRankMenuFromIni();
        for (int i = 0; i < rankData.size(); i++) {
            ArrayList<PbTopRankData> listData = new ArrayList<PbTopRankData>();
            // put replaces any existing list for that id, so every group starts with no children;
            // two entries with the same id share one key.
            rankMap.put(rankData.get(i).id, listData);
        }
        rankAdapter = new TopRankExpandableAdapter(activity, rankData,
                rankMap, rankHelper);
        expandList.setAdapter(rankAdapter);

        adjustListHeight(expandList);

    }

    // sizes the list to its full content height, counting children of expanded groups only
    private void adjustListHeight(ExpandableListView list) {
        // Does nothing until an adapter is set. Each row comes from getGroupView or getChildView
        // with no recycled view and is measured with measure(0, 0), which is an UNSPECIFIED spec,
        // so each row reports its natural height.
        BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) list.getExpandableListAdapter();
        if (adapter != null) {
            int height = 0;
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                // Groups are measured as expanded; children are counted only where rankData marks
                // the group isExpand.
                View groupItem = adapter.getGroupView(i, true, null, list);
                groupItem.measure(0, 0);
                height = groupItem.getMeasuredHeight() + height;
                System.out.println("height" + " : group" + i + "次" + height);
                if (rankData.get(i).isExpand) {
                    for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                        View child = adapter.getChildView(i, j, false, null, list);
                        child.measure(0, 0);
                        height = child.getMeasuredHeight() + height;
                        System.out.println("height" + " :group:" + i + " child:" + j + "次" + height);
                    }
                }
            }
            // Example: three 50px groups, group 1 expanded with two 40px children, and a 2px
            // divider give 150 + 80 + 2 × 2 = 234px. Only groupCount − 1 dividers are added.
            ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
            int itemHeight = list.getDividerHeight();
            layoutParams.height = height + itemHeight * (adapter.getGroupCount() - 1);
            list.setLayoutParams(layoutParams);
        }
    }


    @Override
    public void onClick(View v) {
        // Index tiles check indexList's size before reading entry 0–3; board tiles check their own
        // list's size before opening an entry.
        switch (v.getId()) {
            case R.id.incl_shangz:
                //指数详情
                if (indexList != null && indexList.size() > 0) {
                    openStock(indexList.get(0).MarketID, indexList.get(0).ContractID);
                }
                break;
            case R.id.incl_shengz:
                if (indexList != null && indexList.size() > 1) {
                    openStock(indexList.get(1).MarketID, indexList.get(1).ContractID);
                }
                break;
            case R.id.incl_changye:
                if (indexList != null && indexList.size() > 2) {
                    openStock(indexList.get(2).MarketID, indexList.get(2).ContractID);
                }
                break;
            case R.id.incl_husheng:
                if (indexList != null && indexList.size() > 3) {
                    openStock(indexList.get(3).MarketID, indexList.get(3).ContractID);
                }
                break;
            case R.id.incl_lzhybk1:
                //板块列表页
                if (lzhyList.size() > 0) openBlockStock(lzhyList.get(0));
                break;
            case R.id.incl_lzhybk2:
                if (lzhyList.size() > 1) openBlockStock(lzhyList.get(1));
                break;
            case R.id.incl_lzhybk3:
                if (lzhyList.size() > 2) openBlockStock(lzhyList.get(2));
                break;
            case R.id.incl_lzglbk1:
                if (lzglList.size() > 0) openBlockStock(lzglList.get(0));
                break;
            case R.id.incl_lzglbk2:
                if (lzglList.size() > 1) openBlockStock(lzglList.get(1));
                break;
            case R.id.incl_lzglbk3:
                if (lzglList.size() > 2) openBlockStock(lzglList.get(2));
                break;
            default:
                break;
        }
    }

    /**
     * Sends command 801107 with a Bundle under "STOCKBUNDLE" that holds KEY 5 plus the item's
     * ContractID and ContractName.
     */
    private void openBlockStock(PbNameTableItem item) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY", 5);
        bundle.putString("BKCODE", item.ContractID);
        bundle.putString("BKNAME", item.ContractName);
        intent.putExtra("STOCKBUNDLE", bundle);

        PbUICommand cmd = new PbUICommand(801107, activity, intent, false);
        PbUIManager.getInstance().execUICommand(cmd);
    }

    /**
     * Nothing happens when the market has no name table. Otherwise nameItem is filled by
     * getItemData and supplies the market, code and group flag extras. The same registration check
     * as in the child click runs before command 801001.
     */
    private void openStock(short marketId, String stockId) {
        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
        if (nameTable != null) {
            PbNameTableItem nameItem = new PbNameTableItem();
            nameTable.getItemData(nameItem, marketId, stockId);
            if (nameItem != null) {
                if (CloudCertifyManager.getInstance().isCloudTokenEmpty() && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                    CloudCertifyManager.getInstance().openRegisterPage(false);
                } else {

                    Intent intent = new Intent();
                    intent.putExtra("market", nameItem.MarketID);
                    intent.putExtra("code", nameItem.ContractID);
                    intent.putExtra("groupflag", nameItem.GroupFlag);
                    PbUICommand cmd = new PbUICommand(801001, activity, intent, false);
                    PbUIManager.getInstance().execUICommand(cmd);

                }

            }
        }
    }
}
