/*
 * Shows the quote detail screen for one contract from a list, with a header and a body fragment
 * chosen by market type. onPreCreated reads code, market, group flag and list index from the
 * Intent, copies the global stock list, builds the PbStockRecord through loadStockRecord, binds
 * the header and shows the fragment for the derived view type. loadStockRecord classifies the
 * market and takes the record from the matching PbHQDataManager store, or assembles and caches it
 * from the name table and market info, then adds the contract to a recent-browse list of at most
 * three entries. The arrows step stockIndex through the copied list and repeat loadStockRecord
 * then refreshIfLoaded, while onResume and updateStockData repaint only the header. stockRecord,
 * the market flags and viewType are shared state that loadStockRecord must set before any header
 * or fragment method runs.
 */
package com.galrero.pbmobile.stockdetail;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener for the header buttons and StockDataListener, whose
 * updateStockData receives new quote data for the record on screen.
 */
public class PbMarketDetailActivity extends PbBaseActivity implements View.OnClickListener, StockDataListener {

    /**
     * View types chosen in loadStockRecord; showFragment and updateFragment map each to one cached
     * fragment: QIQUAN and QHQIQUAN to separate LandscapeDetailFragment instances, QIHUO to
     * FutureDetailFragment, GEGU to StockDetailFragment, ZHISHU to StockDetailFragment2, GUIJINSHU
     * to KLineTrendDetailFragment and XIANHUO to FuturesDetailFragment. The values are only
     * compared with ==, so they just need to be distinct.
     */
    public final static int VIEW_QIHUO = 0;
    public final static int VIEW_QIQUAN = 1;
    public final static int VIEW_GEGU = 2;
    public final static int VIEW_ZHISHU = 3;
    public final static int VIEW_GUIJINSHU = 4;
    public final static int VIEW_XIANHUO = 5;
    public final static int VIEW_QHQIQUAN = 10;



    /**
     * Intent extra keys read in onPreCreated; the code extra is required, and the others default
     * to 0 when absent.
     */
    public static final String INTENT_KEY_CODE = "code";
    public static final String INTENT_KEY_MARKET = "market";
    public static final String INTENT_KEY_GROUPFLAG = "groupflag";
    public static final String INTENT_KEY_STOCKINDEX = "stockindex";

    private ActivityHelper marketHelper;
    /**
     * VIEW_QIHUO is also what loadStockRecord picks when no market flag matches.
     */
    private int viewType = VIEW_QIHUO;
    private ImageView backButton;
    private ImageView searchButton;
    private View detailHeader;
    private LinearLayout middleLayout;
    private ImageView prevArrow;
    private ImageView nextArrow;
    private TextView nameText;
    private TextView statusText;


    /**
     * Identity of the contract on screen; set from the Intent and replaced on each arrow step
     * before loadStockRecord rebuilds stockRecord from it.
     */
    private String contractCode;
    private short marketId;
    private short groupFlag;
    /**
     * Position of the current contract in stockList; a value outside the list hides both arrows
     * and blocks stepping.
     */
    private int stockIndex;
    /**
     * Replaced by a new object on every loadStockRecord; updateStockData updates it in place.
     */
    private PbStockRecord stockRecord;
    /**
     * Copy of PbGlobalData.mCurrentStockArray taken at creation, so the arrows keep working from
     * the same list while the activity lives.
     */
    private ArrayList<PbNameTableItem> stockList;
    /**
     * One cached fragment per view type, created on first use and reused on later switches.
     */
    private LandscapeDetailFragment optionFragment;
    private LandscapeDetailFragment qhOptionFragment;
    private FutureDetailFragment futuresFragment;
    private StockDetailFragment stockFragment;
    private StockDetailFragment2 indexFragment;
    private KLineTrendDetailFragment fundFragment;
    private FuturesDetailFragment spotFragment;
    /**
     * Market flags recomputed in loadStockRecord; the view-type and header choices test them in a
     * fixed order, so the first true flag wins.
     */
    private boolean isSpecialGroup = false;
    private boolean isQHQQGroup = false;
    private boolean isQQMarket = false;
    private boolean isIndexGroup = false;
    private boolean isIndexMarket = false;
    private boolean isFuturesMarket = false;
    private boolean isOptionMarket = false;
    private boolean isFundMarket = false;
    private boolean isSpotMarket = false;
    private boolean isBondMarket = false;
    private boolean isHKGroup = false;
    private boolean isHKMarket = false;


    /**
     * Recent-browse entries, each an object with code, market and name; at most three are kept and
     * the oldest is dropped first.
     */
    private JSONArray homeScanList;


    @Override
    public void onPreCreated() {
        // The layout must be set before initViews looks up its views.
        super.onPreCreated();
        setContentView(R.layout.pb_hq_detail_market_activity);

        homeScanList = new JSONArray();

        // A missing Intent or code extra leaves only the layout: no views are bound and
        // stockRecord stays null, which onResume checks before refreshing.
        Intent intent = this.getIntent();
        if (intent != null) {
            contractCode = intent.getStringExtra(INTENT_KEY_CODE);
            if (contractCode != null) {
                marketId = intent.getShortExtra(INTENT_KEY_MARKET, (short) 0);
                groupFlag = intent.getShortExtra(INTENT_KEY_GROUPFLAG, (short) 0);
                stockIndex = intent.getIntExtra(INTENT_KEY_STOCKINDEX, 0);
                // Order matters: updatePageName fills stockList and stockRecord, initViews needs
                // stockList for the arrows, and showFragment needs viewType and stockRecord. The
                // header text is first painted later, in onResume.
                updatePageName();
                initViews();
                showFragment();
            }
        }
    }

    private void updatePageName() {

        // Creates the helper used for header colors, copies the global list, then builds the
        // record for the current contract.
        marketHelper = new ActivityHelper(this);
        // Presized to the source size; the new list holds the same item objects as the global
        // array.
        stockList = new ArrayList<PbNameTableItem>(PbGlobalData.getInstance().mCurrentStockArray.size());
        stockList.addAll(PbGlobalData.getInstance().mCurrentStockArray);

        loadStockRecord();
    }

    /**
     * Binds the title bar views: back, search and the middle block with arrows, name and status;
     * back, search and both arrows are routed to onClick.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        searchButton = (ImageView) findViewById(R.id.img_public_head_right_search);
        middleLayout = (LinearLayout) findViewById(R.id.llayout_middle_layout);
        backButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        middleLayout.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        detailHeader = findViewById(R.id.ind_detail_head);

        prevArrow = (ImageView) findViewById(R.id.img_llayout_middle_up_left);
        nextArrow = (ImageView) findViewById(R.id.img_llayout_middle_up_right);

        prevArrow.setOnClickListener(this);
        nextArrow.setOnClickListener(this);

        // Arrow state depends on stockList and stockIndex, which updatePageName has already set.
        updateArrowVisibility();

        nameText = (TextView) findViewById(R.id.tv_llayout_middle_up);
        statusText = (TextView) findViewById(R.id.tv_llayout_middle_down);
    }

    /**
     * Shows only the arrows that lead to a valid neighbour. Example: with 5 items, index 0 shows
     * only next, 4 only prev and 2 both; a null list, a single item or an out-of-range index hides
     * both.
     */
    private void updateArrowVisibility() {
        int ListSize = 0;
        if (stockList == null) {
            prevArrow.setVisibility(View.INVISIBLE);
            nextArrow.setVisibility(View.INVISIBLE);
        } else {
            ListSize = stockList.size();
            if (ListSize <= 1 || stockIndex < 0 || stockIndex >= ListSize) {
                prevArrow.setVisibility(View.INVISIBLE);
                nextArrow.setVisibility(View.INVISIBLE);
            } else if (stockIndex == 0) {
                prevArrow.setVisibility(View.INVISIBLE);
                nextArrow.setVisibility(View.VISIBLE);
            } else if (stockIndex == ListSize - 1) {
                prevArrow.setVisibility(View.VISIBLE);
                nextArrow.setVisibility(View.INVISIBLE);
            } else {
                prevArrow.setVisibility(View.VISIBLE);
                nextArrow.setVisibility(View.VISIBLE);
            }
        }
        // A hideflag extra whose value PbSTD.StringToInt turns into 1 hides both arrows whatever
        // the position; a missing or empty extra leaves the position rule in charge.
        String flag = getIntent().getStringExtra("hideflag");

        boolean pb = (flag!=null && !flag.isEmpty())?(PbSTD.StringToInt(flag) == 1):false;
        if (pb == true)
        {
            prevArrow.setVisibility(View.INVISIBLE);
            nextArrow.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Rebuilds stockRecord for contractCode, marketId and groupFlag, chooses viewType and records
     * the contract in the recent-browse list. Runs on creation and on each arrow step.
     */
    private void loadStockRecord() {
        stockRecord = new PbStockRecord();
        stockRecord.ContractID = contractCode;
        stockRecord.MarketID = marketId;
        stockRecord.GroupFlag = groupFlag;
        isSpecialGroup = MarketTypeUtil.isSpecialGroup(marketId, groupFlag);

        isQQMarket = MarketTypeUtil.isQQMarket(marketId);
        isQHQQGroup = MarketTypeUtil.isQHQQGroup(marketId, groupFlag);
        isIndexGroup = MarketTypeUtil.isStockMarket(marketId, groupFlag);
        isIndexMarket = MarketTypeUtil.isIndexMarket(marketId, groupFlag);
        isFuturesMarket = MarketTypeUtil.isFuturesMarket(marketId);
        isOptionMarket = MarketTypeUtil.isGoldMarket(marketId, groupFlag);
        isFundMarket = MarketTypeUtil.isFundMarket(marketId, groupFlag);
        isSpotMarket = MarketTypeUtil.isSpotMarket(marketId, groupFlag);
        isHKGroup = MarketTypeUtil.isHKGroup(marketId, groupFlag);
        isHKMarket = MarketTypeUtil.isHKMarket(marketId);
        isBondMarket = MarketTypeUtil.isBondMarket(marketId, groupFlag);

        // Test order: QQ market, QHQQ group, futures, isIndexGroup, isIndexMarket, option or fund
        // (both VIEW_GUIJINSHU), spot, then bond. A bond record gets VIEW_XIANHUO when it is HK by
        // group or market, else VIEW_QIHUO. Example: a record that is both futures and index group
        // gets VIEW_QIHUO because futures is tested first.
        if (isQQMarket) {
            viewType = VIEW_QIQUAN;
        } else if (isQHQQGroup) {
            viewType = VIEW_QHQIQUAN;
        } else if (isFuturesMarket) {
            viewType = VIEW_QIHUO;
        } else if (isIndexGroup) {
            viewType = VIEW_GEGU;
        } else if (isIndexMarket) {
            viewType = VIEW_ZHISHU;
        } else if (isOptionMarket && !isFundMarket) {
            viewType = VIEW_GUIJINSHU;
        } else if (isFundMarket) {
            viewType = VIEW_GUIJINSHU;
        } else if (isSpotMarket) {
            viewType = VIEW_XIANHUO;
        } else if (isBondMarket) {
            if (isHKGroup || isHKMarket) {
                viewType = VIEW_XIANHUO;
            } else {
                viewType = VIEW_QIHUO;
            }

        } else {
            viewType = VIEW_QIHUO;
        }


        // Option records are kept in their own PbHQDataManager stores and all others in the Other
        // store; each path tries the store first and assembles the record only when getData
        // returns false.
        if (isQQMarket || isQHQQGroup)
        {
            if (isQQMarket) {
                // On a miss the record holds only code, market and group flag, so its static
                // fields are filled below and the result is cached with addRecord.
                if (!PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, marketId, contractCode, false)) {
                    // 获取N报价表中的一些属性值
                    PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                    if (nameTable != null) {
                        // The new item is passed to getItemData for this market and code, and its
                        // fields are then copied onto the record.
                        PbNameTableItem item = new PbNameTableItem();
                        nameTable.getItemData(item, marketId, contractCode);
                        if (item != null) {
                            stockRecord.PriceDecimal = item.PriceDecimal;
                            stockRecord.PriceRate = item.PriceRate;
                            stockRecord.VolUnit = item.VolUnit;
                            stockRecord.ContractName = item.ContractName;
                            stockRecord.GroupCode = item.GroupCode;
                            stockRecord.GroupFlag = item.GroupFlag;
                            stockRecord.GroupOffset = item.GroupOffset;
                            stockRecord.ExchContractID = item.ExchContractID;
                            stockRecord.Multiplier = item.Multiplier;
                        }
                    }

                    // 获取交易时间
                    PbMarketBasicInfo.PbMarketGroupInfo info = PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(stockRecord.MarketID, null, stockRecord.GroupOffset);
                    // The group lookup just above uses the GroupOffset copied from the name table,
                    // so that copy must come first; getItemByMarket supplies the market code.
                    PbMarketBasicInfo marketinfo = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(stockRecord.MarketID);
                    if (marketinfo != null) {
                        stockRecord.MarketCode = marketinfo.Code;
                    }
                    if (info != null) {
                        stockRecord.TradeFields = info.TradeFields;
                        // Start and End each receive four elements from the group info, and
                        // GroupFlag is written a second time, so the group info value replaces the
                        // name table one.
                        PbSTD.memcpy(stockRecord.Start, info.Start, 4);
                        PbSTD.memcpy(stockRecord.End, info.End, 4);
                        stockRecord.GroupFlag = info.Flag;

                    } else {
                        // On a failed group lookup the record is still cached, only without
                        // trading fields or session times.
                        PbLog.e("PbMarketDetailActivity", "ERROR: MarketInfo.search failed,marketId=" + stockRecord.MarketID + ",code=" + stockRecord.ContractID);
                    }
                    // After caching, the next getData for this contract hits and this assembly is
                    // skipped.
                    PbHQDataManager.getInstance().getHQData_QQ().addRecord(stockRecord, false);
                }
            } else {
                // Same assembly as the QQ branch, against the QHQQ store.
                if (!PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, marketId, contractCode, false)) {
                    // 获取N报价表中的一些属性值
                    PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                    if (nameTable != null) {
                        PbNameTableItem item = new PbNameTableItem();
                        nameTable.getItemData(item, marketId, contractCode);
                        if (item != null) {
                            stockRecord.PriceDecimal = item.PriceDecimal;
                            stockRecord.PriceRate = item.PriceRate;
                            stockRecord.VolUnit = item.VolUnit;
                            stockRecord.ContractName = item.ContractName;
                            stockRecord.GroupCode = item.GroupCode;
                            stockRecord.GroupFlag = item.GroupFlag;
                            stockRecord.GroupOffset = item.GroupOffset;
                            stockRecord.ExchContractID = item.ExchContractID;
                            stockRecord.Multiplier = item.Multiplier;
                        }
                    }

                    // 获取交易时间
                    PbMarketBasicInfo.PbMarketGroupInfo info = PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(stockRecord.MarketID, null, stockRecord.GroupOffset);
                    PbMarketBasicInfo marketinfo = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(stockRecord.MarketID);
                    if (marketinfo != null) {
                        stockRecord.MarketCode = marketinfo.Code;
                    }
                    if (info != null) {
                        stockRecord.TradeFields = info.TradeFields;
                        PbSTD.memcpy(stockRecord.Start, info.Start, 4);
                        PbSTD.memcpy(stockRecord.End, info.End, 4);
                        stockRecord.GroupFlag = info.Flag;

                    } else {
                        PbLog.e("PbMarketDetailActivity", "ERROR: MarketInfo.search failed,marketId=" + stockRecord.MarketID + ",code=" + stockRecord.ContractID);
                    }
                    if (MarketTypeUtil.isQQMarket(marketId)) {
                        PbHQDataManager.getInstance().getHQData_QQ().addRecord(stockRecord, false);
                    } else {
                        PbHQDataManager.getInstance().getHQData_QHQQ().addRecord(stockRecord, false);
                    }
                }
            }
        } else {
            // Non-option records go through the same miss-then-assemble steps with the Other
            // store.
            if (!PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, marketId, contractCode, false)) {
                // 获取N报价表中的一些属性值
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                if (nameTable != null) {
                    PbNameTableItem item = new PbNameTableItem();
                    nameTable.getItemData(item, marketId, contractCode);
                    if (item != null) {
                        stockRecord.PriceDecimal = item.PriceDecimal;
                        stockRecord.PriceRate = item.PriceRate;
                        stockRecord.VolUnit = item.VolUnit;
                        stockRecord.ContractName = item.ContractName;
                        stockRecord.GroupCode = item.GroupCode;
                        stockRecord.GroupFlag = item.GroupFlag;
                        stockRecord.GroupOffset = item.GroupOffset;
                        stockRecord.ExchContractID = item.ExchContractID;
                        stockRecord.Multiplier = item.Multiplier;
                    }
                }

                // 获取交易时间
                PbMarketBasicInfo.PbMarketGroupInfo info = PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(stockRecord.MarketID, null, stockRecord.GroupOffset);
                PbMarketBasicInfo marketinfo = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(stockRecord.MarketID);
                if (marketinfo != null) {
                    stockRecord.MarketCode = marketinfo.Code;
                }
                if (info != null) {
                    stockRecord.TradeFields = info.TradeFields;
                    PbSTD.memcpy(stockRecord.Start, info.Start, 4);
                    PbSTD.memcpy(stockRecord.End, info.End, 4);
                    stockRecord.GroupFlag = info.Flag;
                } else {
                    PbLog.e("PbMarketDetailActivity", "ERROR: MarketInfo.search failed,marketId=" + stockRecord.MarketID + ",code=" + stockRecord.ContractID);
                }
                PbHQDataManager.getInstance().getHQData_Other().addRecord(stockRecord, false);
            }
        }

        // 最近浏览记录，最多保留3条
        if (PbGlobalData.getInstance().Read_Home_Browse_The_Lastly() < 0) {
            homeScanList.clear();
        } else {
            homeScanList = PbGlobalData.getInstance().getHOMEScanArray();
        }
        // Built after the lookup, so name and market come from the final stockRecord, with the
        // market stored as a string.
        JSONObject stockjson = new JSONObject();
        stockjson.put("code", stockRecord.ContractID);
        stockjson.put("market", PbSTD.IntToString(stockRecord.MarketID));
        stockjson.put("name", stockRecord.ContractName);
        // contains compares the JSONObject as a map, so a duplicate means the same code, market
        // and name, and it returns without saving. This is the last step, so the early return
        // skips only the save. Example: [A,B,C] plus D saves [B,C,D]; browsing B again keeps
        // [A,B,C].
        if (homeScanList.size() < 3) {
            if (homeScanList.contains(stockjson)) {
                return;
            }
            homeScanList.add(stockjson);
        } else if (homeScanList.size() == 3) {
            if (homeScanList.contains(stockjson)) {
                return;
            }
            homeScanList.remove(0);
            homeScanList.add(stockjson);

        }
        // A list longer than three falls through both branches and is saved unchanged.
        PbGlobalData.getInstance().Save_Home_Browse_The_Lastly(homeScanList);

    }

    /**
     * Used after an arrow step: repaints the header, then reloads or switches the body fragment
     * for the new record.
     */
    private void refreshIfLoaded() {
        if (stockRecord != null) {
            refreshQuote();
            updateFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the record's trading status character, or an empty string when no quote data
        // exists yet, to getTradeStatus with true; the result is discarded here.
        if (stockRecord != null && stockRecord.HQRecord != null) {
            PbGlobalData.getInstance().getTradeStatus(String.format("%c", stockRecord.HQRecord.TradingStatus),true);
        } else {
            PbGlobalData.getInstance().getTradeStatus("",true);
        }
        // Only the header is refreshed on resume; the fragment is left as it is.
        if (stockRecord != null) {
            refreshQuote();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both this copy and the global array, so mCurrentStockArray is empty for its next
        // reader until it is refilled.
        if (stockList != null) {
            stockList.clear();
            PbGlobalData.getInstance().mCurrentStockArray.clear();
        }
    }

    /**
     * Recomputes header colors through marketHelper, then rewrites name, status and background;
     * the same 5 is passed to updateColors and getBackgroundColor.
     */
    private void refreshQuote() {
        marketHelper.updateColors(stockRecord, 5);
        updateHeader();
    }

    /**
     * Gives the record to the fragment for viewType, creating it on first use, and always switches
     * from currentFragment to it in the detail frame. Called only from onPreCreated; later changes
     * go through updateFragment.
     */
    private void showFragment() {
        if (viewType == VIEW_QIQUAN) {
            if (optionFragment == null) {
                optionFragment = new LandscapeDetailFragment();
            }
            // Both option view types pass 2 to setStockAndType.
            optionFragment.setStockAndType(stockRecord, 2);
            switchFragment(currentFragment, optionFragment, R.id.framelayout_detail_activity, null);
        } else if (viewType == VIEW_QHQIQUAN) {
            if (qhOptionFragment == null) {
                qhOptionFragment = new LandscapeDetailFragment();
            }
            qhOptionFragment.setStockAndType(stockRecord, 2);
            switchFragment(currentFragment, qhOptionFragment, R.id.framelayout_detail_activity, null);
        } else if (viewType == VIEW_QIHUO) {
            if (futuresFragment == null) {
                futuresFragment = new FutureDetailFragment();
            }
            futuresFragment.setStockRecord(stockRecord);
            switchFragment(currentFragment, futuresFragment, R.id.framelayout_detail_activity, null);
        } else if (viewType == VIEW_GEGU) {
            if (stockFragment == null) {
                stockFragment = new StockDetailFragment();
            }
            stockFragment.setStockRecord(stockRecord);
            switchFragment(currentFragment, stockFragment, R.id.framelayout_detail_activity, null);
        } else if (viewType == VIEW_ZHISHU) {
            if (indexFragment == null) {
                indexFragment = new StockDetailFragment2();
            }
            indexFragment.setStockRecord(stockRecord);
            switchFragment(currentFragment, indexFragment, R.id.framelayout_detail_activity, null);
        } else if (viewType == VIEW_GUIJINSHU) {
            if (fundFragment == null) {
                fundFragment = new KLineTrendDetailFragment();
            }
            fundFragment.setStockRecord(stockRecord);
            switchFragment(currentFragment, fundFragment, R.id.framelayout_detail_activity, null);
        } else if (viewType == VIEW_XIANHUO) {
            if (spotFragment == null) {
                spotFragment = new FuturesDetailFragment();
            }
            spotFragment.setStockRecord(stockRecord);
            switchFragment(currentFragment, spotFragment, R.id.framelayout_detail_activity, null);
        }
    }

    /**
     * Like showFragment, but when the target fragment is already showing it is reloaded in place
     * through its own reset and refresh calls instead of switched. An arrow step to a contract of
     * another view type switches fragments. Each fragment receives the new record before either
     * path.
     */
    private void updateFragment() {
        if (viewType == VIEW_QIQUAN) {
            if (optionFragment == null) {
                optionFragment = new LandscapeDetailFragment();
            }
            optionFragment.setStockAndType(stockRecord, 2);
            // Reloading in place relies on setStockAndType above having handed over the new
            // record.
            if (currentFragment == optionFragment) {
                optionFragment.prepareKLineView();
                optionFragment.onPageReady();
            } else {
                switchFragment(currentFragment, optionFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (viewType == VIEW_QHQIQUAN) {
            if (qhOptionFragment == null) {
                qhOptionFragment = new LandscapeDetailFragment();
            }
            qhOptionFragment.setStockAndType(stockRecord, 2);
            if (currentFragment == qhOptionFragment) {
                qhOptionFragment.prepareKLineView();
                qhOptionFragment.onPageReady();
            } else {
                switchFragment(currentFragment, qhOptionFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (viewType == VIEW_QIHUO) {
            if (futuresFragment == null) {
                futuresFragment = new FutureDetailFragment();
            }
            futuresFragment.setStockRecord(stockRecord);
            if (currentFragment == futuresFragment) {
                // The futures fragment gets setKLineFlag(true) before resetData and onPageReady.
                futuresFragment.setKLineFlag(true);
                futuresFragment.resetData();
                futuresFragment.onPageReady();
            } else {
                switchFragment(currentFragment, futuresFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (viewType == VIEW_GEGU) {
            if (stockFragment == null) {
                stockFragment = new StockDetailFragment();
            }
            stockFragment.setStockRecord(stockRecord);
            if (currentFragment == stockFragment) {
                stockFragment.resetNewsAndDeal();
                stockFragment.refreshQuoteViews();
                stockFragment.onPageReady();
            } else {
                switchFragment(currentFragment, stockFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (viewType == VIEW_ZHISHU) {
            if (indexFragment == null) {
                indexFragment = new StockDetailFragment2();
            }
            indexFragment.setStockRecord(stockRecord);
            if (currentFragment == indexFragment) {
                indexFragment.resetData();
                indexFragment.refreshQuoteViews();
                indexFragment.onPageReady();
            } else {
                switchFragment(currentFragment, indexFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (viewType == VIEW_GUIJINSHU) {
            if (fundFragment == null) {
                fundFragment = new KLineTrendDetailFragment();
            }
            fundFragment.setStockRecord(stockRecord);
            if (currentFragment == fundFragment) {
                fundFragment.clearDeals();
                fundFragment.refreshQuoteViews();
                fundFragment.onPageReady();
            } else {
                switchFragment(currentFragment, fundFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (viewType == VIEW_XIANHUO) {
            if (spotFragment == null) {
                spotFragment = new FuturesDetailFragment();
            }
            spotFragment.setStockRecord(stockRecord);
            if (currentFragment == spotFragment) {
                spotFragment.clearNewsData();
                spotFragment.refreshQuoteViews();
                spotFragment.onPageReady();
            } else {
                switchFragment(currentFragment, spotFragment, R.id.framelayout_detail_activity, null);
            }
        }
    }

    /**
     * Chooses the header form in the same order as loadStockRecord but without a futures test: a
     * QHQQ record gets the name alone with the status hidden, and the other listed flags get name,
     * status and timestamp. A record whose only true flag is isFuturesMarket reaches the final
     * branch.
     */
    private void updateHeader() {
        if (isQQMarket) {
            updateTitleAndStatus(true);
        } else if (isQHQQGroup) {
            updateTitleAndStatus(false);
        } else if (isIndexGroup) {
            //name(code)
            updateTitleAndStatus(true);
        } else if (isIndexMarket) {
            // name(code)
            updateTitleAndStatus(true);
        } else if (isOptionMarket && !isFundMarket) {
            updateTitleAndStatus(true);
        } else if (isFundMarket) {
            updateTitleAndStatus(true);
        } else if (isSpotMarket) {
            updateTitleAndStatus(true);
        } else if (isBondMarket) {
            updateTitleAndStatus(true);

        } else {
            // Final branch: title as name(ExchContractID) and the trading status alone, with no
            // date or time; the status line is hidden when getTradeStatus gives null or empty.
            nameText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 22) + "(" + stockRecord.ExchContractID + ")");
            String value = PbGlobalData.getInstance().getTradeStatus(String.format("%c", stockRecord.HQRecord.TradingStatus),false);
            if (value == null || value.isEmpty()) {
                value = "";
            }

            if (value.isEmpty()) {
                statusText.setVisibility(View.GONE);
            } else {
                statusText.setVisibility(View.VISIBLE);
            }
            statusText.setText(value);
        }
        // The background is set after the text in every branch.
        detailHeader.setBackgroundColor(marketHelper.getBackgroundColor(stockRecord, 5));
    }

    /**
     *
     * @param isTimeVisible 是否显示时间
     */
    private void updateTitleAndStatus(boolean isTimeVisible) {
        // With isTimeVisible the title is name(ExchContractID), except for QQ or bond records
        // which show the name only; without it the title is the name only and the status line is
        // hidden. The name is the text from getFieldTextOf(stockRecord, 22) in every form.
        if (isTimeVisible) {
            nameText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 22) + "(" + stockRecord.ExchContractID + ")");
            if (isQQMarket || isBondMarket) {
                nameText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 22));
            }
        }else {
            nameText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 22));
        }

        String value = "";
        // 日期
        int day = stockRecord.HQRecord.nUpdateDate;
        // nUpdateDate is read as digits ending in MMDD: month is the pair above the last two
        // digits, day the last two. Example: 31208 gives month 312 % 100 = 12 and day 31208 % 1000
        // % 100 = 8, shown as 12-08.
        int month = stockRecord.HQRecord.nUpdateDate / 100;
        String dayStr = "";
        String monthStr = "";

        day = day % 1000;
        month = month % 100;
        day = day % 100;
        if (month >= 10) {
            monthStr = monthStr + month;
        } else {
            monthStr = monthStr + "0" + month;
        }
        if (day >= 10) {
            dayStr = dayStr + day;
        } else {
            dayStr = dayStr + "0" + day;
        }

        // 时间
        int nUpdateTime = stockRecord.HQRecord.nUpdateTime;
        // nUpdateTime is read as HHMMSS followed by three more digits. Example: 93015000 gives
        // hour 9, minute 930 % 100 = 30 and second 93015 % 100 = 15, shown as 09:30:15. Hour has
        // no modulus, so a value above 99 prints in full.
        int hour = nUpdateTime / 10000000;
        int minute = nUpdateTime / 100000;
        int second = nUpdateTime / 1000;
        String hourStr = "";
        String minStr = "";
        String secondStr = "";
        minute = minute % 100;
        second = second % 100;

        // Each part below 10 gets a leading 0, so every part has at least two characters.
        if (hour >= 10) {
            hourStr = hourStr + hour;
        } else {
            hourStr = hourStr + "0" + hour;
        }
        if (minute >= 10) {
            minStr = minStr + minute;
        } else {
            minStr = minStr + "0" + minute;
        }
        if (second >= 10) {
            secondStr = secondStr + second;
        } else {
            secondStr = secondStr + "0" + second;
        }

        // 状态
        value = PbGlobalData.getInstance().getTradeStatus(String.format("%c", stockRecord.HQRecord.TradingStatus),false);
        if (value == null || value.isEmpty()) {
            value = "";
        }

        // The status line is the status text, then MM-DD, two spaces and HH:MM:SS, with no
        // separator after the status text; an empty status gives just "12-08  09:30:15".
        if (!isTimeVisible) {
            statusText.setVisibility(View.GONE);
            statusText.setText("");
        } else {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(value + monthStr + "-" + dayStr + "  " + hourStr + ":" + minStr + ":" + secondStr);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Views are matched by id, so the four header views need distinct ids in the layout.
        if (id == backButton.getId()) {
            finish();
        } else if (id == searchButton.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, PbStockSearchActivity.class);
            startActivity(intent);
        } else if (id == prevArrow.getId()) {
            // Stepping back needs an index inside the list and above 0; the neighbour's code,
            // market and group flag replace the current ones before loadStockRecord rebuilds the
            // record.
            int ListSize = 0;

            if (stockList != null) {
                ListSize = stockList.size();
            }
            if (stockIndex > 0 && stockIndex < ListSize) {
                stockIndex--;
                PbNameTableItem nameItem = stockList.get(stockIndex);
                contractCode = nameItem.ContractID;
                marketId = nameItem.MarketID;
                groupFlag = nameItem.GroupFlag;
                loadStockRecord();
                refreshIfLoaded();
            }
            // Arrow visibility is refreshed even when no step was taken.
            updateArrowVisibility();
        } else if (id == nextArrow.getId()) {
            int ListSize = 0;
            if (stockList != null) {
                ListSize = stockList.size();
            }
            // Stepping forward needs an index below size - 1. Example: with 3 items, index 1 moves
            // to 2 and the next arrow then hides.
            if (stockIndex >= 0 && stockIndex < ListSize - 1) {
                stockIndex++;
                PbNameTableItem nameItem = stockList.get(stockIndex);
                contractCode = nameItem.ContractID;
                marketId = nameItem.MarketID;
                groupFlag = nameItem.GroupFlag;
                loadStockRecord();
                refreshIfLoaded();
            }
            updateArrowVisibility();
        }
    }

    @Override
    public void updateStockData(PbStockRecord stockRecord) {
        // The parameter shadows the field: pushed data goes through copyData on the existing
        // record instead of replacing it, so the object given to the fragments is kept. A null
        // push still repaints the header from the current data.
        if (stockRecord != null) {
            this.stockRecord.copyData(stockRecord);
        }
        refreshQuote();
    }
}
