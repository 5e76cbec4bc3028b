/*
 * Shows one contract full-screen in landscape, reading the contract code, market, group flag and
 * view type from the launching intent. loadStockRecord picks the page kind from the market type
 * and fills a stock record from a quote cache. On a cache miss it builds the record from the name
 * table and market group info, then adds it to that cache. showFragment then reads both the page
 * kind and the record, so it must run after loading. It hands the record to the option fragment or
 * to the shared market fragment.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;

public class PbLandscapeDetailActivity extends PbBaseActivity {

    /**
     * Market and group flag are read with getShortExtra, so callers must store them as shorts, or
     * the default 0 is used.
     */
    public static final String INTENT_KEY_CODE = "code";
    public static final String INTENT_KEY_MARKET = "market";
    public static final String INTENT_KEY_GROUPFLAG = "groupflag";
    public static final String INTENT_KEY_VIEW_TYPE = "viewtype";

    /**
     * Page kinds set by loadStockRecord; showFragment sends 1 to the option fragment and the other
     * four to the market fragment.
     */
    public int VIEW_QIHUO = 0;
    public int VIEW_QIQUAN = 1;
    public int VIEW_GUPIAO = 2;
    public int VIEW_GUIJINSHU = 3;
    public int VIEW_XIANHUO = 4;

    /**
     * Overwritten on every path of loadStockRecord before showFragment reads it.
     */
    public int mCurrentPage = VIEW_QIHUO;

    private String contractCode;
    private short marketId;
    private short groupFlag;
    private int viewType;

    private PbStockRecord stockRecord;

    /**
     * Created on first use and kept for the life of the activity.
     */
    private LandscapeDetailFragment optionFragment;
    private StockDetailLandscapeFragment marketFragment;
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The feature request must come before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pb_hq_detail_market_landscape_activity);

        Intent intent = getIntent();
        contractCode = intent.getStringExtra(INTENT_KEY_CODE);
        marketId = intent.getShortExtra(INTENT_KEY_MARKET, (short) (0));
        groupFlag = intent.getShortExtra(INTENT_KEY_GROUPFLAG, (short) (0));
        viewType = intent.getIntExtra(INTENT_KEY_VIEW_TYPE, 0);

        // Fills stockRecord and mCurrentPage, which showFragment depends on.
        updatePageName();
        showFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updatePageName() {
        loadStockRecord();
    }

    private void showFragment() {
        if (mCurrentPage == VIEW_QIQUAN) {
            if(optionFragment == null){
                optionFragment = new LandscapeDetailFragment();
            }
            // The fragment instance is reused, so only the record and view type are refreshed on
            // each call.
            optionFragment.setStockAndType(stockRecord,viewType);
            switchFragment(currentFragment, optionFragment, R.id.framelayout_detail_landscape_activity, null);
        } else if (mCurrentPage == VIEW_QIHUO || mCurrentPage == VIEW_GUPIAO || mCurrentPage == VIEW_GUIJINSHU || mCurrentPage == VIEW_XIANHUO) {
            // The layout flag is set only when the fragment is created, so a later page kind on
            // the same instance keeps the first layout; futures get the non-stock layout and the
            // other three kinds the stock layout.
            if(marketFragment == null){
                marketFragment = new StockDetailLandscapeFragment();
                if (mCurrentPage == VIEW_QIHUO) {
                    marketFragment.setStockLayout(false);
                } else {
                    marketFragment.setStockLayout(true);
                }
            }
            marketFragment.setStockAndViewType(stockRecord,viewType);
            switchFragment(currentFragment, marketFragment, R.id.framelayout_detail_landscape_activity, null);
        }
    }

    private void loadStockRecord() {
        // Starts as a fresh record holding only the three keys; the other fields come from a cache
        // or the name table.
        stockRecord = new PbStockRecord();
        stockRecord.ContractID = contractCode;
        stockRecord.MarketID = marketId;
        stockRecord.GroupFlag = groupFlag;

        // The option test runs first; the futures-option check uses the group flag from the
        // intent.
        if (MarketTypeUtil.isStockOptionMarket(marketId) ||
                MarketTypeUtil.isFutureOptionMarket(marketId, stockRecord.GroupFlag)) {
            //期权
            mCurrentPage = VIEW_QIQUAN;
            // stock options and futures options are kept in separate quote caches
            boolean found = MarketTypeUtil.isStockOptionMarket(marketId)
                    ? PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, marketId, contractCode, false)
                    : PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, marketId, contractCode, false);
            // Cache miss: the record is filled from the name table and market group info, then
            // added to the same cache.
            if (!found) {
                PbNameTable mNameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                if (null != mNameTable) {
                    PbNameTableItem tempItem = new PbNameTableItem();
                    mNameTable.getItemData(tempItem, marketId, contractCode);
                    if (null != tempItem) {
                        stockRecord.PriceDecimal = tempItem.PriceDecimal;
                        stockRecord.PriceRate = tempItem.PriceRate;
                        stockRecord.VolUnit = tempItem.VolUnit;
                        stockRecord.ContractName = tempItem.ContractName;
                        stockRecord.GroupCode = tempItem.GroupCode;
                        // GroupFlag is taken from the name table here and replaced again by the
                        // group info flag below if that lookup succeeds.
                        stockRecord.GroupFlag = tempItem.GroupFlag;
                        stockRecord.GroupOffset = tempItem.GroupOffset;
                        stockRecord.ExchContractID = tempItem.ExchContractID;
                        stockRecord.Multiplier = tempItem.Multiplier;
                    }
                }
                // The search uses the GroupOffset just copied from the name table; without a name
                // table it uses whatever offset the new record holds.
                PbMarketBasicInfo.PbMarketGroupInfo itemInfo = PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(stockRecord.MarketID, null, stockRecord.GroupOffset);
                PbMarketBasicInfo info = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(stockRecord.MarketID);
                if (info != null) {
                    stockRecord.MarketCode = info.Code;
                }
                if (itemInfo != null) {
                    stockRecord.TradeFields = itemInfo.TradeFields;
                    // Copies four entries each of Start and End from the matched group.
                    PbSTD.memcpy(stockRecord.Start, itemInfo.Start, 4);
                    PbSTD.memcpy(stockRecord.End, itemInfo.End, 4);
                    stockRecord.GroupFlag = itemInfo.Flag;
                } else {
                    // A failed search is only logged; the record is still added with whatever the
                    // name table supplied.
                    PbLog.e("PbLandscapeDetailActivity", "ERROR: MarketInfo.search failed,marketId=" + stockRecord.MarketID + ",code=" + stockRecord.ContractID);
                }
                // Uses the same cache choice as the lookup above.
                if (MarketTypeUtil.isStockOptionMarket(marketId)) {
                    PbHQDataManager.getInstance().getHQData_QQ().addRecord(stockRecord, false);
                } else {
                    PbHQDataManager.getInstance().getHQData_QHQQ().addRecord(stockRecord, false);
                }
            }
        } else {

            // The first match wins, and the three precious-metal checks all map to the same page.
            // A market that matches none of the checks falls through to futures and gets the
            // non-stock layout.
            if (MarketTypeUtil.isStockMarket(marketId, stockRecord.GroupFlag)) {
                mCurrentPage = VIEW_GUPIAO;
            }else if (MarketTypeUtil.isPreciousMetalMarket(marketId, stockRecord.GroupFlag)) {
                mCurrentPage = VIEW_GUIJINSHU;
            }else if (MarketTypeUtil.isPreciousMetalSpotMarket(marketId, stockRecord.GroupFlag)) {
                mCurrentPage = VIEW_GUIJINSHU;
            }else if (MarketTypeUtil.isPreciousMetalForwardMarket(marketId, stockRecord.GroupFlag)) {
                mCurrentPage = VIEW_GUIJINSHU;
            }else if (MarketTypeUtil.isSpotMarket(marketId, stockRecord.GroupFlag)) {
                mCurrentPage = VIEW_XIANHUO;
            } else {
                mCurrentPage = VIEW_QIHUO;
            }

            // All non-option contracts share the Other cache and follow the same fill-and-add path
            // as options.
            if (!PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, marketId, contractCode, false)) {
                PbNameTable mNameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                if (null != mNameTable) {
                    PbNameTableItem tempItem = new PbNameTableItem();
                    mNameTable.getItemData(tempItem, marketId, contractCode);
                    if (null != tempItem) {
                        stockRecord.PriceDecimal = tempItem.PriceDecimal;
                        stockRecord.PriceRate = tempItem.PriceRate;
                        stockRecord.VolUnit = tempItem.VolUnit;
                        stockRecord.ContractName = tempItem.ContractName;
                        stockRecord.GroupCode = tempItem.GroupCode;
                        stockRecord.GroupFlag = tempItem.GroupFlag;
                        stockRecord.GroupOffset = tempItem.GroupOffset;
                        stockRecord.ExchContractID = tempItem.ExchContractID;
                        stockRecord.Multiplier = tempItem.Multiplier;
                    }
                }
                PbMarketBasicInfo.PbMarketGroupInfo itemInfo = PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(stockRecord.MarketID, null, stockRecord.GroupOffset);
                PbMarketBasicInfo info = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(stockRecord.MarketID);
                if (info != null) {

                    stockRecord.MarketCode = info.Code;
                }
                if (itemInfo != null) {
                    stockRecord.TradeFields = itemInfo.TradeFields;
                    PbSTD.memcpy(stockRecord.Start, itemInfo.Start, 4);
                    PbSTD.memcpy(stockRecord.End, itemInfo.End, 4);
                    stockRecord.GroupFlag = itemInfo.Flag;
                } else {
                    PbLog.e("PbLandscapeDetailActivity", "ERROR: MarketInfo.search failed,marketId=" + stockRecord.MarketID + ",code=" + stockRecord.ContractID);
                }
                // Adding the record lets the next lookup of this contract hit the cache instead of
                // rebuilding it.
                PbHQDataManager.getInstance().getHQData_Other().addRecord(stockRecord, false);
            }
        }
    }
}
