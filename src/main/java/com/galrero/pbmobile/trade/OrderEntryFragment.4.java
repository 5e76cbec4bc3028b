package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.ConditionOrderPopup;
import com.galrero.pbmobile.customui.EntrustListView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGJSTrendFiveView;
import com.galrero.pbmobile.customui.SelfStockListView;
import com.galrero.pbmobile.customui.TrendDetailLayout;
import com.galrero.pbmobile.trade.tradedetailpages.lists.PositionListView;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

/**
 * Order-entry screen for one contract: keeps the selected contract's quote record, the account's
 * funds and holdings, and a flipper that shows one of five lower panels at a time.
 */
public class OrderEntryFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    private TextView availableFundsLabel;
    private TextView hintLabel;
    private TextView bidLabel;
    private TextView bidVolumeLabel;
    private TextView askLabel;
    private TextView askVolumeLabel;
    private EditText priceEdit;
    private View buyButton;
    private View addPriceView;
    public View rootView;
    ViewFlipper contentFlipper;
    public PbTradeLocalRecord closeRecord;
    public ArrayList<String> selectedNames;
    View footerView;
    private TextView titleText;
    private PbAutoScaleTextView contractNameText;
    private PriceKeyboard amountKeypad;
    private char orderDirection;
    private TextView balanceLabel;
    private TextView frozenLabel;
    private ConditionOrderPopup modePopup;
    private PositionListView holdDetailPage;
    private EntrustListView positionPanel;
    private PbGJSTrendFiveView trendFiveView;
    private TrendDetailLayout recordAdapter;
    private SelfStockListView orderBookPanel;
    private JSONObject dataMap;
    private JSONObject countBuffer;
    private JSONObject fundData;
    private ArrayList<PbCodeInfo> codeList;
    private int codeIndex;
    private int[] countValues;
    private int currentPage = 1;
    private PbCodeInfo currentCode = null;
    private PbStockRecord currentStock = null;
    public boolean autoPriceFlag = false;
    public boolean amountEdited = false;
    private int holdMode = 0;
    private float priceStep = 0.0001f;
    private int decimalDigits = 4;
    private int selectedIndex = -1;
    private int marketType = 2;
    public int panelType = 1;
    private boolean isRefreshing = false;
    private int holdState = 0;
    private int orderMode = -1;
    private boolean chaoYiMode = false;

    private void updateTrendView() {
        if (trendFiveView != null) {
            trendFiveView.updateData(this.currentStock);
            return;
        }
    }

    /**
     * Builds the panel for the index lazily, refreshes its data, and shows it only when update is
     * true. Asking for the panel already stored in panelType does nothing, not even a refresh.
     */
    private void switchPanel(int index, boolean update) {
        switch (index) {
            case 0: {
                if (panelType == index)
                    break;
                panelType = index;

                if (trendFiveView == null) {
                    trendFiveView = new PbGJSTrendFiveView(hostActivity, messageHandler);
                }

                // The upper area's height is measured in dp. From 200dp upward the five-level view
                // is held at 200dp, converted back to pixels.
                View content = rootView.findViewById(R.id.fragment_up);
                content.getLayoutParams();
                int size = content.getHeight();
                int rawSize = QuoteFormatter.px2dip(hostActivity, size);
                // once the upper area reaches 200dp, the five-level view is held at 200dp
                if (rawSize >= 200) {
                    int adjustSize = QuoteFormatter.dip2px(hostActivity, 200.0F);
                    contentFlipper.setMeasureAllChildren(true);
                    trendFiveView.getLayoutParams().height = adjustSize;
                }

                updateTrendView();

                if (update) {
                    showPage(index, trendFiveView);
                }
                break;
            }
            case 1: {
                if (panelType == index)
                    break;
                panelType = index;

                if (holdDetailPage == null) {
                    holdDetailPage = new PositionListView(hostActivity, messageHandler);
                }

                queryHoldStock(null, null);

                if (update) {
                    showPage(index, holdDetailPage);
                }
                break;
            }
            case 2: {
                if (panelType == index)
                    break;
                panelType = index;

                if (positionPanel == null) {
                    positionPanel = new EntrustListView(hostActivity, messageHandler);
                }
                positionPanel.refresh();

                if (update) {
                    showPage(index, positionPanel);
                }
                break;
            }
            case 3: {
                if (panelType == index)
                    break;
                panelType = index;

                if (recordAdapter == null) {
                    recordAdapter = new TrendDetailLayout(hostActivity, false, false, true, false);
                }
                recordAdapter.legendLayout.setVisibility(View.GONE);
                recordAdapter.setStockRecords(currentStock, null);

                if (update) {
                    showPage(index, recordAdapter);
                }
                // The trend query runs after the page is shown so the new layout receives the
                // result.
                queryTrend();
                break;
            }
            case 4: {
                if (panelType == index)
                    break;
                panelType = index;

                if (orderBookPanel == null) {
                    orderBookPanel = new SelfStockListView(hostActivity, messageHandler);
                }
                orderBookPanel.refresh();

                if (update) {
                    showPage(index, orderBookPanel);
                }
                break;
            }
            default:
        }
    }

    /**
     * Swaps in the new page by adding it, showing next, then removing the old child at 0, so the
     * flipper holds one page between calls. Nothing changes if pos is already current.
     */
    private void showPage(int pos, View view) {
        if (pos != currentPage) {

            contentFlipper.addView(view);
            currentPage = pos;
            contentFlipper.showNext();
            contentFlipper.removeViewAt(0);
        }
    }

    /**
     * Prefers the globally selected option. It uses the cached quote when one exists and
     * subscribes to it; otherwise it builds the record from the name table. Either way the bid and
     * ask labels are cleared, and an auto-price check runs 100ms later.
     */
    public void refreshStock() {
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            currentCode = PbGlobalData.getInstance().getCurrentOption();
        }
        if (currentCode != null) {
            PbStockRecord stockRecord = new PbStockRecord();
            boolean ret = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, currentCode.MarketID, currentCode.ContractID, false);
            if (ret) {
                currentStock = stockRecord;
                subscribeQuotes(currentCode,null);
                refreshPriceUnit();
                clearHoldCounts();
            } else {
                loadStockRecord(currentCode);
                refreshPriceUnit();
                clearHoldCounts();
            }
        }

        scheduleAutoPriceCheck(100L);
    }

    /**
     * On the first call the saved order mode and the delayed auto-price check are both skipped.
     */
    public void refreshOrderMode(boolean isFirst) {
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            currentCode = PbGlobalData.getInstance().getCurrentOption();
        }
        if (!isFirst) {
            orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
            chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
            // On a later call the saved default mode is used directly as an index into namesType2,
            // so the stored value must be a valid index into that array.
            String nameString = ConditionOrderPopup.namesType2[orderMode];
            applyModeName(nameString);
        }
        if (currentCode != null) {
            PbStockRecord stockRecord = new PbStockRecord();
            boolean ret = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, currentCode.MarketID, currentCode.ContractID, false);
            if (ret) {
                currentStock = stockRecord;
                subscribeQuotes(currentCode,null);
                refreshPriceUnit();
                clearHoldCounts();
            } else {
                loadStockRecord(currentCode);
                refreshPriceUnit();
                clearHoldCounts();
            }
        }

        if (!isFirst) {
            scheduleAutoPriceCheck(100L);
        }
    }

    /**
     * Zeroes the four counters and shows the empty placeholder for bid and ask price and volume
     * until new quotes arrive.
     */
    private void clearHoldCounts() {
        if (countValues != null) {
            countValues[0] = 0;
            countValues[1] = 0;
            countValues[2] = 0;
            countValues[3] = 0;
        }
        this.bidLabel.setText(getRes().getString(R.string.IDS_QH_NULL));
        this.bidVolumeLabel.setText(getRes().getString(R.string.IDS_QH_NULL));
        this.askLabel.setText(getRes().getString(R.string.IDS_QH_NULL));
        this.askVolumeLabel.setText(getRes().getString(R.string.IDS_QH_NULL));
    }

    /**
     * Used when no quote is cached. It copies the static fields from the matching name-table row,
     * fills in the market code and trading sessions, and caches the record. If no row matches,
     * currentStock keeps its previous value, and that record is the one that gets re-cached.
     */
    private void loadStockRecord(PbCodeInfo code) {
        if (code != null) {
            PbStockRecord stockRecord = new PbStockRecord();
            boolean ret = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, code.MarketID, code.ContractID, false);
            if (!ret) {
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(code.MarketID);
                if (nameTable != null) {
                    for (int i = 0; i < nameTable.getNum(code.MarketID); i++) {
                        PbNameTableItem tmpStock = nameTable.getItemData(i);
                        if (tmpStock != null && tmpStock.MarketID == code.MarketID && code.ContractID.equalsIgnoreCase(tmpStock.ContractID)) {
                            currentStock = stockRecord;
                            currentStock.PriceDecimal = tmpStock.PriceDecimal;
                            currentStock.PriceRate = tmpStock.PriceRate;
                            currentStock.VolUnit = tmpStock.VolUnit;
                            currentStock.ContractName = tmpStock.ContractName;
                            currentStock.ContractID = tmpStock.ContractID;
                            currentStock.MarketID = tmpStock.MarketID;
                            currentStock.GroupCode = tmpStock.GroupCode;
                            currentStock.GroupOffset = tmpStock.GroupOffset;
                            currentStock.ExchContractID = tmpStock.ExchContractID;
                            currentStock.GroupOffset = tmpStock.GroupOffset;
                            currentStock.GroupFlag = tmpStock.GroupFlag;
                            break;
                        }
                    }
                }

                if (currentStock != null) {
                    PbMarketBasicInfo.PbMarketGroupInfo info = PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(currentStock.MarketID, null, currentStock.GroupOffset);
                    PbMarketBasicInfo marketInfo = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(currentStock.MarketID);
                    if (marketInfo != null) {
                        currentStock.MarketCode = marketInfo.Code;
                    }
                    if (info != null) {
                        currentStock.TradeFields = info.TradeFields;
                        // Copies four entries each of the session start and end from the market
                        // group info.
                        PbSTD.memcpy(currentStock.Start, info.Start, 4);
                        PbSTD.memcpy(currentStock.End, info.End, 4);
                        currentStock.GroupFlag = info.Flag;
                    } else {
                        PbLog.e("MyApp", "ERROR: MarketInfo.search failed,marketId=" + (int) currentStock.HQRecord.MarketID + ",code=" + currentStock.HQRecord.ContractID);
                    }

                    PbHQDataManager.getInstance().getHQData_Other().addRecord(currentStock, false);
                }
            }
        }
    }

    /**
     * Reloads the quote, then funds, then only the data for the visible page: holdings for page 1,
     * trend for page 3.
     */
    public void reloadAll() {
        refreshStock();
        loadMoneyInfo();

        if (currentPage == 1) {
            loadHoldStock(true);
        }
        if (currentPage == 3) {
            if (recordAdapter != null) {
                recordAdapter.setStockRecords(currentStock, null);
                recordAdapter.refresh();
                queryTrend();
            }
        }

    }

    public void loadMoneyInfo() {
        if (this.fundData == null) {
            this.fundData = new JSONObject();
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Replaces the freshly created map with the funds from the current trade data, so that
        // trade data must not be null.
        this.fundData = tradeData.GetMoney();
    }

    /**
     * Clones the holdings so that dataMap is not affected by later changes to the source. The hold
     * summary and quote subscription update only when this is the current page.
     */
    public void loadHoldStock(boolean isCurrentPaged) {
        PbTradeData allUserTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (allUserTradeData != null) {
            this.countBuffer = allUserTradeData.GetHoldStock();
            if (countBuffer != null) {
                this.dataMap = (JSONObject) countBuffer.clone();
                if (isCurrentPaged) {
                    onHoldStockLoaded();
                }
                if (holdDetailPage != null) {
                    if (isCurrentPaged) {
                        holdDetailPage.updateView(this.dataMap, true, false);
                        subscribeQuotes((PbCodeInfo) null, (ArrayList) null);
                    } else {
                        holdDetailPage.updateView(this.dataMap, false, false);
                    }
                }
            }
        }
    }

    /**
     * Picks marketType from the MarketID groups below, then turns the shown name into an orderMode
     * through that type's name and mode tables. An empty name, or a name not found in the table,
     * gives -1. An unknown MarketID keeps the previous marketType.
     */
    public void applyModeName(String name) {
        if (currentStock != null) {
            if (currentStock.MarketID == 1021 || currentStock.MarketID == 1091) {
                marketType = 3;
            } else if (currentStock.MarketID == 1020 || currentStock.MarketID == 1090) {
                marketType = 2;
            } else if (currentStock.MarketID == 2000
                    || currentStock.MarketID == 2001
                    || currentStock.MarketID == 2090
                    || currentStock.MarketID == 21001
                    || currentStock.MarketID == 21005
                    || currentStock.MarketID == 22001) {
                marketType = 4;
            } else if (currentStock.MarketID == 2100
                    || currentStock.MarketID == 2101
                    || currentStock.MarketID == 2102
                    || currentStock.MarketID == 2190
                    || currentStock.MarketID == 21002
                    || currentStock.MarketID == 21006) {
                marketType = 5;
            } else if (currentStock.MarketID == 21003
                    || currentStock.MarketID == 2200
                    || currentStock.MarketID == 21007
                    || currentStock.MarketID == 2201
                    || currentStock.MarketID == 2290
                    || currentStock.MarketID == 2202) {
                marketType = 6;
            } else if (currentStock.MarketID == 21004
                    || currentStock.MarketID == 2300
                    || currentStock.MarketID == 2390) {
                marketType = 7;
            }
        }

        if (marketType == 3) {
            int index = PbSTD.IsHave(ConditionOrderPopup.namesType3, name);
            if (name.isEmpty() || index < 0) {
                orderMode = -1;
            } else {
                orderMode = ConditionOrderPopup.modesType3[index];
            }
        } else if (marketType == 2) {
            int index = PbSTD.IsHave(ConditionOrderPopup.namesType2, name);
            if (name.isEmpty() || index < 0) {
                orderMode = -1;
            } else {
                orderMode = ConditionOrderPopup.modesType2[index];
            }
        } else if (marketType == 4) {
            int index = PbSTD.IsHave(ConditionOrderPopup.namesType4, name);
            if (name.isEmpty() || index < 0) {
                orderMode = -1;
            } else {
                orderMode = ConditionOrderPopup.modesType4[index];
            }
        } else if (marketType == 5) {
            int index = PbSTD.IsHave(ConditionOrderPopup.namesType5, name);
            if (name.isEmpty() || index < 0) {
                orderMode = -1;
            } else {
                orderMode = ConditionOrderPopup.modesType5[index];
            }
        } else if (marketType == 6) {
            int index = PbSTD.IsHave(ConditionOrderPopup.namesType6, name);
            if (name.isEmpty() || index < 0) {
                orderMode = -1;
            } else {
                orderMode = ConditionOrderPopup.modesType6[index];
            }
        } else if (marketType == 7) {
            int index = PbSTD.IsHave(ConditionOrderPopup.namesType7, name);
            if (name.isEmpty() || index < 0) {
                orderMode = -1;
            } else {
                orderMode = ConditionOrderPopup.modesType7[index];
            }
        }

        // ChaoYi mode rebuilds the label from the type-2 name table. It drops the last character
        // of that name and appends "超一". This indexes namesType2 with orderMode, so orderMode must
        // not be -1 here.
        if (chaoYiMode) {
            String tempString = ConditionOrderPopup.namesType2[orderMode];
            name = tempString.substring(0, tempString.length() - 1) + "超一";
        }
        priceEdit.setText(name);

        // Modes -1, 0, 1 and 2 and ChaoYi keep the price editable and enable the buy and add-price
        // controls. Any other mode locks the price and turns off both FOK and FAK.
        if (orderMode == -1 || orderMode == 0 || orderMode == 1 || orderMode == 2 || chaoYiMode) {
            availableFundsLabel.setText(hostActivity.getResources().getString(R.string.IDS_QHXianJiaWeitTuo));
            if (modePopup != null) {
                modePopup.setSelectedMode(0);
                if (modePopup.isShowing()) {
                    modePopup.dismiss();
                }
            }
            if (amountKeypad != null) {
                amountKeypad.setPriceEditable(true);
                amountKeypad.setPriceStepEnabled(true);
            }
            buyButton.setEnabled(true);
            addPriceView.setEnabled(true);
        } else {
            availableFundsLabel.setText(hostActivity.getResources().getString(R.string.IDS_QHShiJiaWeitTuo));
            autoPriceFlag = false;

            amountEdited = false;
            setFokVisible(autoPriceFlag);
            setFakVisible(amountEdited);
            if (amountKeypad != null) {
                amountKeypad.setPriceEditable(false);
                amountKeypad.setPriceStepEnabled(false);
            }
            buyButton.setEnabled(false);
            addPriceView.setEnabled(false);
        }
    }

    public void updateHoldInfo() {
        if (currentStock == null) {
            this.balanceLabel.setText("----");
            this.frozenLabel.setText("----");
        } else {
            holdState = 0;
            int index = -1;
            // Scans the held positions for rows matching the current contract. holdState adds 1
            // for a row with zero value in field "112" and 2 for a non-zero row, so 3 means both
            // kinds were seen and the scan stops early.
            JSONArray conArray = (JSONArray) dataMap.get("data");
            if (conArray != null) {
                for (int i = 0; i < conArray.size(); i++) {
                    JSONObject record = (JSONObject) conArray.get(i);

                    String code = record.getAsString("63");
                    String marketId = record.getAsString("54");
                    StringBuffer hqCode = new StringBuffer();
                    int hqMarketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketId, code, hqCode, null);
                    if (hqMarketId != currentStock.MarketID || !hqCode.toString().equalsIgnoreCase(currentStock.ContractID)) {
                        continue;
                    }
                    float crHoldVolume = PbSTD.StringToValue(record.getAsString("112"));
                    // The lock flag defaults to '2' and is read from field "503" only for trade
                    // markets that support PingJin. Only the first character of that field counts.
                    char lockFlag = '2';
                    if (PbTradeData.IsTradeMarketSupportPingJin(marketId)) {
                        String lockFlagTmp = record.getAsString("503");
                        if (lockFlagTmp != null) {
                            lockFlag = lockFlagTmp.charAt(0);
                        }
                    }
                    boolean isZero = (crHoldVolume == 0);
                    // The first matching row sets holdState to 1 or 2 and seeds index from the
                    // lock flag: '1' gives 1, anything else gives 0.
                    if (holdState == 0) {
                        if (isZero) {
                            holdState += 1;
                        } else {
                            holdState += 2;
                        }
                        if (lockFlag == '2') {
                            index = 0;
                        } else if (lockFlag == '1') {
                            index = 1;
                        } else {
                            index = 0;
                        }
                    } else if (holdState == 2) {
                        if (isZero) {
                            holdState += 1;
                        } else {
                            if (index == 0) {
                                if (lockFlag == '2') {
                                    index = 0;
                                } else if (lockFlag == '1') {
                                    index = 2;
                                }
                            } else if (index == 1) {
                                if (lockFlag == '2') {
                                    index = 2;
                                } else if (lockFlag == '1') {
                                    index = 1;
                                }
                            }
                        }
                    } else if (holdState == 1) {
                        // A row of the other kind lifts holdState to 3, and the lock flag of that
                        // row is not examined.
                        if (!isZero) {
                            holdState += 2;
                        } else {
                            if (index == 0) {
                                if (lockFlag == '2') {
                                    index = 0;
                                } else if (lockFlag == '1') {
                                    index = 2;
                                }
                            } else if (index == 1) {
                                if (lockFlag == '2') {
                                    index = 2;
                                } else if (lockFlag == '1') {
                                    index = 1;
                                }
                            }
                        }

                    }
                    if (holdState == 3) {
                        break;
                    }
                }
            }
            // Mixed lock flags within a single kind push holdState to 13 or 14. No case in the
            // switch below matches those values, so holdMode keeps its previous value.
            if (index == 2 && (holdState == 1 || holdState == 2)) {
                holdState += 12;
            }
            // Maps the scan result to holdMode: none 0, zero-only 2, non-zero-only 1, both 3.
            switch (holdState) {
                case 0:
                    holdMode = 0;
                    break;
                case 1:
                    holdMode = 2;
                    break;
                case 2:
                    holdMode = 1;
                    break;
                case 3:
                    holdMode = 3;
                    break;
                default:
                    break;
            }

            // A row picked in the list overrides holdMode with that row's own kind, and
            // isRefreshing follows its lock flag. Only '1' sets isRefreshing to true. The index is
            // checked against the list size, so a stale selection is ignored.
            if (selectedIndex >= 0) {
                if (conArray != null && selectedIndex < conArray.size() && holdState != 0) {
                    JSONObject record = (JSONObject) conArray.get(selectedIndex);

                    float crHoldVolume = PbSTD.StringToValue(record.getAsString("112"));
                    char lockFlag = '2';
                    String marketId = record.getAsString("54");
                    if (PbTradeData.IsTradeMarketSupportPingJin(marketId)) {
                        String lockFlagTmp = record.getAsString("503");
                        if (lockFlagTmp != null) {
                            lockFlag = lockFlagTmp.charAt(0);
                        }
                    }
                    if (lockFlag == '2') {
                        isRefreshing = false;
                    } else if (lockFlag == '1') {
                        isRefreshing = true;
                    } else {
                        isRefreshing = false;
                    }

                    if (crHoldVolume == 0) {
                        holdMode = 2;
                    } else {
                        holdMode = 1;
                    }
                }
            }
            if (holdState == 0) {
                isRefreshing = false;
            }

            String countStr = getQuantityDisplay(orderDirection);
            // Modes 0, 1 and 2 show quote fields from the record: mode 0 shows 73 over 72, mode 2
            // shows the same pair reversed, and mode 1 shows field 5 in both labels.
            if (orderMode == 0 && !chaoYiMode) {
                String str = QuoteFormatter.getFieldTextOf(currentStock, 73);
                String str2 = QuoteFormatter.getFieldTextOf(currentStock, 72);
                this.balanceLabel.setText(str);
                this.frozenLabel.setText(str2);
            } else if (orderMode == 1 && !chaoYiMode) {
                String str = QuoteFormatter.getFieldTextOf(currentStock, 5);
                String str2 = QuoteFormatter.getFieldTextOf(currentStock, 5);
                this.balanceLabel.setText(str);
                this.frozenLabel.setText(str2);
            } else if (orderMode == 2 && !chaoYiMode) {
                String str = QuoteFormatter.getFieldTextOf(currentStock, 72);
                String str2 = QuoteFormatter.getFieldTextOf(currentStock, 73);
                this.balanceLabel.setText(str);
                this.frozenLabel.setText(str2);
            } else if (chaoYiMode) {
                String priceStr = "";
                String countStr2 = "";
                if (orderMode == 0) {
                    priceStr = QuoteFormatter.getFieldTextOf(currentStock, 73);
                    countStr2 = QuoteFormatter.getFieldTextOf(currentStock, 72);
                } else if (orderMode == 1) {
                    priceStr = QuoteFormatter.getFieldTextOf(currentStock, 5);
                    countStr2 = QuoteFormatter.getFieldTextOf(currentStock, 5);
                } else if (orderMode == 2) {
                    priceStr = QuoteFormatter.getFieldTextOf(currentStock, 72);
                    countStr2 = QuoteFormatter.getFieldTextOf(currentStock, 73);
                }

                if (priceStr.isEmpty()) {
                    priceStr = "--";
                } else if (!priceStr.equalsIgnoreCase("----")) {
                    priceStr = QuoteFormatter.adjustAndFormat(priceStr, priceStep, true, decimalDigits);
                }
                if (countStr2.isEmpty()) {
                    countStr2 = "--";
                } else if (!countStr2.equalsIgnoreCase("----")) {
                    countStr2 = QuoteFormatter.adjustAndFormat(countStr2, priceStep, false, decimalDigits);
                }

                this.balanceLabel.setText(priceStr);
                this.frozenLabel.setText(countStr2);
            } else {
                if (countStr.isEmpty()) {
                    countStr = "--";
                }
                this.balanceLabel.setText(countStr);
                this.frozenLabel.setText(countStr);
            }
            refreshPositionLabels();
        }
    }

    /**
     * Leaves codeIndex unchanged when the code is not in the list.
     */
    private void selectCodeIndex(PbCodeInfo code) {
        int size = codeList.size();
        for (int i = 0; i < size; i++) {
            PbCodeInfo tmpCode = codeList.get(i);
            if (tmpCode.MarketID == code.MarketID && tmpCode.ContractID.equalsIgnoreCase(code.ContractID)) {
                codeIndex = i;
                break;
            }
        }
    }

    private char getModeFlag() {
        // Mode 9 sends the flag '1'; every other mode sends '0'.
        return orderMode == 9 ? '1' : '0';
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
