/*
 * Runs an order-entry screen held in a drawer layout. It finds its views on first use, shows the
 * selected contract's quote fields, the fund rows and the open and close quantities, and switches
 * the bottom tabs and an extra-tabs popup. Most state lives in the shared TradeDetailOrderPanel:
 * refreshTradeButtons derives dataStamp, seqNo and isBusy from position rows, and
 * updateAvailableAmounts then reads them with quotaCode and quoteSlots to pick labels and counts.
 * A chosen contract flows through refreshStockInfo, which calls initOrderInput, which calls
 * refreshTradeButtons, which ends in updateAvailableAmounts. bindListeners must run before the
 * methods that read view fields directly, and loadZJData must run before refreshZJValues.
 */
package com.galrero.pbmobile.trade.tradedetailpages.newtrade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.ConditionOrderPopup;
import com.galrero.pbmobile.customui.ContractPopupCallback;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.Pb_trade_drawer_menu;
import com.galrero.pbmobile.customui.TrendDetailLayout;
import com.galrero.pbmobile.trade.PriceKeyboardPopup;
import com.galrero.pbmobile.trade.tradedetailpages.callback.IndexListener;
import com.galrero.pbmobile.trade.tradedetailpages.order.TradeDetailOrderPanel;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeUtils;
import com.galrero.pbmobile.trade.tradedetailpages.widgets.ItemViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.lists.PositionListView;
import com.galrero.pbmobile.trade.tradedetailpages.lists.TradeRecordListView;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;

/**
 * Page holder for the order screen, built on ItemViewHolder with the hosting activity. It is its
 * own click listener and its own checked-change listener for the groups that bindListeners wires.
 */
public class TradeOrderPage extends ItemViewHolder<PbBaseActivity> implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Id of the radio most recently checked in the bottom tabs, the transaction type group or the
     * popup, with -1 meaning none yet. syncExtraRadios re-checks the popup button with this id, so
     * after a bottom-tab or transaction-type pick no popup button matches and all of them end up
     * unchecked.
     */
    private int checkedRadioId = -1;

    private DrawerLayout drawerLayout;
    private Pb_trade_drawer_menu tradeMenu;
    private FrameLayout fragmentContainer;
    private View transtypeDivider1;
    private View transtypeDivider2;
    public ImageView backButton;
    public TextView accountNameText;
    public LinearLayout accountNameContainer;

    public ImageView menuButton;
    public ImageView refreshButton;
    public LinearLayout accountStatusLayout;
    public PbAutoCompleteTextView contractNameEdit;
    public ImageView clearContractButton;
    public RelativeLayout transactionTypeLayout;
    public RadioGroup transactionTypeGroup;
    public RadioButton closePosTodayRadio;
    public View contractNameRightDivider;
    public View contractNameBottomDivider;
    public Drawable textBorderDrawable;
    public ImageView addPriceButton;
    public ImageView reducePriceButton;
    public TextView newPriceText;
    public EditText priceEdit;
    public ImageView addQuantityButton;
    public ImageView reduceQuantityButton;
    public EditText quantityEdit;
    public TextView buyPriceText;
    public TextView buyQuantityText;
    public TextView sellPriceText;
    public TextView sellQuantityText;
    public RelativeLayout buyButton;
    public RelativeLayout sellButton;
    public RelativeLayout closeButton;
    public ImageView fokFakButton;
    public TextView buyPriceButtonText;
    public TextView sellPriceButtonText;
    public TextView closeButtonText;
    public TextView buyAmountTag;
    public TextView buyAmountText;
    public TextView sellAmountTag;
    public TextView sellAmountText;
    public TextView buyAmount3KeysText;
    public TextView sellAmount3KeysText;
    public TextView offsetAmount3KeysText;
    public TextView buyMethodText;
    public TextView sellMethodText;
    public TextView closeMethodText;
    public RadioGroup bottomRadioGroup;
    public TextView extraRadiosText;
    public ImageView extraRadiosCheckedBar;
    public ImageView extraRadiosArrow;
    public RelativeLayout selfDropMenu;
    /**
     * Built on the first tap of the drop-menu trigger and reused after that; its content view is
     * the popup's RadioGroup.
     */
    public PopupWindow extraRadiosPopup;
    /**
     * Receives page indices 0 to 3 from the bottom tabs and 4 to 6 from the popup tabs; when it is
     * null, the tabs only change their own appearance.
     */
    public IndexListener pageListener;
    public TextView newFloatingText;
    public RelativeLayout reducePriceWrapper;
    public RelativeLayout quantitiesWrapper;
    public RelativeLayout quantities2KeysWrapper;
    public RelativeLayout quantities3KeysWrapper;

    /**
     * Shared state this page both reads and writes: the current contract, position JSON, quantity
     * slots, and the codes quotaCode, dataStamp, seqNo, isBusy, orderUiStyle and orderMode.
     */
    TradeDetailOrderPanel orderPanel;


    /**
     * Keeps the panel reference only; the views are looked up later, on demand.
     */
    public TradeOrderPage(PbBaseActivity activity, TradeDetailOrderPanel panel ) {
        super(activity);
        orderPanel = panel;
    }

    /**
     * Like the other getters here, this looks the view up once with findView and caches it in the
     * field, so later calls, and code that reads the field directly after a getter has run, share
     * one instance.
     */
    private TextView getBuyAmount3KeysText() {
        if (buyAmount3KeysText == null) {
            buyAmount3KeysText = (TextView) findView(R.id.tv_avaliable_amount_to_buy_3keys);
        }
        return buyAmount3KeysText;
    }

    private TextView getSellAmount3KeysText() {
        if (sellAmount3KeysText == null) {
            sellAmount3KeysText = (TextView) findView(R.id.tv_avaliable_amount_to_sell_3keys);
        }
        return sellAmount3KeysText;
    }

    private TextView getOffsetAmount3KeysText() {
        if (offsetAmount3KeysText == null) {
            offsetAmount3KeysText = (TextView) findView(R.id.tv_avaliable_amount_to_offset_3keys);
        }
        return offsetAmount3KeysText;
    }


    public TextView getAvailableTag() {
        if (availableTag == null) {
            availableTag = (TextView) findView(R.id.tv_avaliable_tag);
        }
        return availableTag;
    }

    private TextView getSellAmountTag() {
        if (sellAmountTag == null) {
            sellAmountTag = (TextView) findView(R.id.tv_avaliable_amount_to_sell_tag);
        }
        return sellAmountTag;
    }

    private TextView getSellAmountText() {
        if (sellAmountText == null) {
            sellAmountText = (TextView) findView(R.id.tv_avaliable_amount_to_sell);
        }
        return sellAmountText;
    }

    private TextView getAvailableText() {
        if (availableText == null) {
            availableText = (TextView) findView(R.id.tv_avaliable);
        }
        return availableText;
    }


    /**
     * Fund-row views. loadZJData puts the three tags and the three values into zjTitleTexts and
     * zjValueTexts in the order equity, available, risk rate, and refreshZJValues fills them by
     * index from orderPanel.zjRecords.
     */
    private TextView equityTag;
    private TextView equityText;
    private TextView availableTag;
    private TextView availableText;
    private TextView riskRateTag;
    private TextView riskRateText;
    private TextView[] zjTitleTexts;
    private TextView[] zjValueTexts;

    private LinearLayout contractNameWrapper;


    /**
     * Fills the fund rows from the first element of orderPanel.moneyInfo's data array. It returns
     * with no change when moneyInfo is null, writes placeholders when data is missing, and leaves
     * the texts alone when the array is empty. It needs loadZJData to have run, because it loops
     * over zjTitleTexts and reads one zjRecords entry per row.
     */
    public void  refreshZJValues() {
        if (orderPanel.moneyInfo == null) {
            return;
        }

        // A missing data key puts the "--" placeholder into the three value views but leaves the
        // titles untouched.
        JSONArray arrays = (JSONArray) orderPanel.moneyInfo.get("data");
        if (arrays == null) {
            getEquityText().setText("--");
            getAvailableText().setText("--");
            getRiskRateText().setText("--");
        } else {


            JSONObject data = null;

            // An empty array leaves data null, so the loop below is skipped and the previous texts
            // stay.
            if (arrays.size() > 0) {
                data = (JSONObject) arrays.get(0);
            }

            if (data != null) {
                for (int i = 0; i < zjTitleTexts.length; i++) {
                    // Row i takes its title and step values from zjRecords entry i, so zjRecords
                    // needs at least as many entries as there are title views (three).
                    PbTradeZJRecord record = orderPanel.zjRecords.get(i);
                    zjTitleTexts[i].setText(record.mTitle + ':');
                    // The record's two step values and the data object are passed to
                    // PbTradeData.GetFieldValueStringWithBackup, which returns the display string
                    // for this row.
                    String value = PbTradeData.GetFieldValueStringWithBackup(record.mStepVaules[0], record.mStepVaules[1], data);
                    if (!TextUtils.isEmpty(value) && zjValueTexts[i] != null) {
                        // Only the last row (index 2, the risk-rate view) shows the value as
                        // returned; the first two rows show what TradeUtils.getIntegerPart makes
                        // of it.
                        if (i == zjValueTexts.length - 1) {
                            zjValueTexts[i].setText(value);
                        } else {
                            zjValueTexts[i].setText(TradeUtils.getIntegerPart(value));
                        }
                    } else if (zjValueTexts[i] == null) {
                        break;
                    } else {
                        zjValueTexts[i].setText("--");
                    }
                }
            }
        }
    }

    /**
     * Builds the title and value view arrays and appends the fund-row records to
     * orderPanel.zjRecords. Records come from the current trade data's m_ZJDataList when it has
     * entries. Otherwise that list is first filled from the trade config file, or from three
     * built-in records when the file yields none, and it is kept for the next call. zjRecords is
     * appended to without being cleared. With no current trade data, only the view arrays are set.
     */
    public void loadZJData() {
        zjTitleTexts = new TextView[]{getEquityTag(), getAvailableTag(), getRiskRateTag()};
        zjValueTexts = new TextView[]{getEquityText(), getAvailableText(), getRiskRateText()};

        PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();

        if (pbTradeData != null) {
            if(pbTradeData.m_ZJDataList == null || pbTradeData.m_ZJDataList.size()<=0){

                PbIniFile iniFile = PbGlobalData.getInstance().getTradeCfgIni();
                // icount gives the number of itemN keys to read in section qh_money_wt; it is 0
                // when missing, which skips the loop and leads to the built-in records.
                int iCount = iniFile.ReadInt("qh_money_wt", "icount", 0);

                for(int i=0; i<iCount ;i++){
                    // Keys are numbered from 1, so icount 3 reads item1, item2 and item3. Each
                    // item is split on commas: field 1 is the title, field 2 the first step value
                    // and field 3 the second.
                    String szItem = iniFile.ReadString("qh_money_wt", String.format("item%d",i+1), "");
                    if(!szItem.isEmpty()){
                        String szTitle = PbSTD.GetValue(szItem, 1, ',');
                        // An item with an empty title is dropped. An item with a title but an
                        // empty field 2 or field 3 is still added, keeping whatever
                        // PbTradeZJRecord put in mStepVaules for the missing parts.
                        if (!szTitle.isEmpty()) {
                            PbTradeZJRecord record = new PbTradeZJRecord();
                            record.mTitle = szTitle;

                            String szValue = PbSTD.GetValue(szItem, 2, ',');
                            if (szValue.isEmpty()) {
                                pbTradeData.m_ZJDataList.add(record);
                                continue;
                            }
                            record.mStepVaules[0] = PbSTD.StringToInt(szValue);


                            szValue = PbSTD.GetValue(szItem, 3, ',');
                            if (szValue.isEmpty()) {
                                pbTradeData.m_ZJDataList.add(record);
                                continue;
                            }
                            record.mStepVaules[1] = PbSTD.StringToInt(szValue);

                            pbTradeData.m_ZJDataList.add(record);
                        }
                    }
                }

                // When the config yields no usable item, three built-in records are used, one for
                // each fund label. All have 0 as the second step value.
                if (pbTradeData.m_ZJDataList.size() <= 0) {
                    String titles[] = {
                        "动态权益",
                        "可用保证金",
                            "风险度",
                    };
                    int firsts[] = {
                        98, 111, 345,
                    };
                    int secons[] = {
                        0, 0, 0
                    };
                    for (int i = 0; i < 3; i++) {
                        PbTradeZJRecord record = new PbTradeZJRecord();
                        record.mTitle = titles[i];
                        record.mStepVaules[0] = firsts[i];
                        record.mStepVaules[1] = secons[i];
                        pbTradeData.m_ZJDataList.add(record);
                    }
                }
                // Both branches copy the trade data's list into zjRecords. The list stays on the
                // trade data, so once it is filled, later calls take the else branch and skip the
                // config read.
                orderPanel.zjRecords.addAll(pbTradeData.m_ZJDataList);
            }else{
                orderPanel.zjRecords.addAll(pbTradeData.m_ZJDataList);
            }

        }
    }

    public TextView getEquityTag() {
        if (equityTag == null) {
            equityTag = (TextView) findView(R.id.tv_equity_tag);
        }

        return equityTag;
    }

    public TextView getEquityText() {
        if (equityText == null) {
            equityText = (TextView) findView(R.id.tv_equity);
        }

        return equityText;
    }


    public TextView getRiskRateTag() {
        if (riskRateTag == null) {
        riskRateTag = (TextView) findView(R.id.tv_risk_rate_tag);
        }

        return riskRateTag;
    }

    public TextView getRiskRateText() {
        if (riskRateText == null) {
        riskRateText = (TextView) findView(R.id.tv_risk_rate);
        }

        return riskRateText;
    }

    /**
     * 更新可开仓和可平仓数据
     *
     * @param zjData
     */
    public void updateAvailableAmounts(int[] zjData) {
        // Does nothing without a selected contract. It first sums the close-able quantities from
        // the orderPanel.holdStockSource rows that match the contract, split four ways by whether
        // field 112 is 0 and by the row's close order type. It then fills either the three-key
        // texts (orderUiStyle 1) or the two-key tag and value pairs, choosing between zjData and
        // those sums by dataStamp, seqNo, isBusy, autoStorageOn and quotaCode. zjData[0] and
        // zjData[2] are read, and only positive values are written.
        if (orderPanel.currentStock != null) {
            JSONArray arrays = (JSONArray) orderPanel.holdStockSource.get("data");
            int buyCloseCount;
            int sellCloseCount;
            int buyCloseTodayCount;
            int sellCloseTodayCount;
            if (arrays != null) {
                // Loops over a clone of the array rather than over the array held by orderPanel.
                JSONArray cloneArrays = (JSONArray) arrays.clone();
                buyCloseCount = 0;
                sellCloseCount = 0;
                buyCloseTodayCount = 0;
                sellCloseTodayCount = 0;
                for (int i = 0; i < cloneArrays.size(); i++) {

                    JSONObject resultData = (JSONObject) cloneArrays.get(i);
                    String szCode = resultData.getAsString("63");
                    String szMarketCode = resultData.getAsString("54");
                    resultData.getAsString("112");

                    StringBuffer HQCode = new StringBuffer();
                    // Converts the row's trade market and code into a quote market id plus a code
                    // written into HQCode, so the row can be compared with currentStock's MarketID
                    // and with its ContractID, ignoring case.
                    int MarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(szMarketCode, szCode, HQCode, null);

                    if (orderPanel.currentStock.ContractID.equalsIgnoreCase(HQCode.toString())
                            && orderPanel.currentStock.MarketID == MarketID) {
                        boolean isDkcContract;
                        // A row whose field 112 parses to 0 counts as a Dkc row, and any other
                        // value counts as the other kind. Dkc rows feed the sell-side sums below
                        // and the others feed the buy-side sums.
                        if (PbSTD.StringToValue(resultData.getAsString("112")) == 0) {
                            isDkcContract = true;
                        } else {
                            isDkcContract = false;
                        }

                        String szCount = resultData.getAsString("137");
                        boolean supportPingJin = PbTradeData.IsTradeMarketSupportPingJin(szMarketCode);
                        //读取平仓委托单类型
                        int entrustType = 2;
                        if (supportPingJin) {
                            int nPingCang = 2;
                            String stPingCang = resultData.getAsString("503");
                            if (stPingCang != null) {
                                nPingCang = (int) PbSTD.StringToValue(stPingCang);
                            }
                            if (nPingCang == 2) {
                                entrustType = 2;
                            } else if (nPingCang == 1) {
                                entrustType = 1;
                            }
                        }

                        // The count "-99999999" means the count must be derived: field 135 minus
                        // the amount PbTradeData reports for this code and market (GetDJSL for
                        // type 2, GetJCDJSL otherwise), clamped at 0. Example: field 135 of 10
                        // with a reported 3 gives 7, and with a reported 12 gives 0.
                        if (szCount != null && szCount.equalsIgnoreCase("-99999999")) {
                            int totalNum = (int) PbSTD.StringToValue(resultData.getAsString("135"));
                            int avaliableNum;
                            if (entrustType == 2) {
                                avaliableNum = totalNum - PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(szCode,
                                        szMarketCode, isDkcContract, 0);
                                if (avaliableNum < 0) {
                                    avaliableNum = 0;
                                }
                            } else {
                                avaliableNum = totalNum - PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(szCode,
                                        szMarketCode, isDkcContract, 0);
                                if (avaliableNum < 0) {
                                    avaliableNum = 0;
                                }
                            }
                            szCount = PbSTD.IntToString(avaliableNum);
                        }

                        // Non-Dkc rows of type 2 add to buyCloseCount and other non-Dkc rows add
                        // to buyCloseTodayCount. Dkc rows of type 2 add to sellCloseCount and the
                        // rest add to sellCloseTodayCount. Example: two matching non-Dkc rows of
                        // type 2 with counts 3 and 4 give buyCloseCount 7.
                        if (!isDkcContract) {
                            if (entrustType == 2) {
                                buyCloseCount += (int) PbSTD.StringToValue(szCount);
                            } else {
                                buyCloseTodayCount += (int) PbSTD.StringToValue(szCount);
                            }
                        } else if (entrustType == 2) {
                            sellCloseCount += (int) PbSTD.StringToValue(szCount);
                        } else {
                            sellCloseTodayCount += (int) PbSTD.StringToValue(szCount);
                        }
                    }
                }
            } else {
                // With no data array all four sums are 0, so any close label below shows 0.
                buyCloseCount = 0;
                sellCloseCount = 0;
                buyCloseTodayCount = 0;
                sellCloseTodayCount = 0;
            }

            // Style 1 uses the three-key texts, one line each for buy-open, sell-open and close.
            // Every other style uses the two-key tag and value pairs, and each branch first hides
            // the other branch's views.
            if (orderPanel.getOrderUiStyle() == 1) {
                quantities3KeysWrapper.setVisibility(View.VISIBLE);
                quantities2KeysWrapper.setVisibility(View.GONE);

                getAvailableAmountBuyTag().setVisibility(View.GONE);
                getAvailableAmountBuy().setVisibility(View.GONE);
                getSellAmountTag().setVisibility(View.GONE);
                getSellAmountText().setVisibility(View.GONE);

                getBuyAmount3KeysText().setVisibility(View.VISIBLE);
                getSellAmount3KeysText().setVisibility(View.VISIBLE);
                getOffsetAmount3KeysText().setVisibility(View.VISIBLE);

                // With dataStamp 0, meaning refreshTradeButtons found no matching position, only
                // the open amounts are written and the close line keeps its previous text.
                if (orderPanel.dataStamp == 0) {
                    if (zjData[0] > 0) {
                        getBuyAmount3KeysText().setVisibility(View.VISIBLE);
                        String openCount = PbSTD.IntToString(zjData[0]);
                        getBuyAmount3KeysText().setText("可买开<=" + openCount);
                    }

                    if (zjData[2] > 0) {
                        getSellAmount3KeysText().setVisibility(View.VISIBLE);
                        String closeCount = PbSTD.IntToString(zjData[2]);
                        getSellAmount3KeysText().setText("可卖开<=" + closeCount);
                    }
                } else {
                    if (zjData[0] > 0) {
                        getBuyAmount3KeysText().setVisibility(View.VISIBLE);
                        String openCount = PbSTD.IntToString(zjData[0]);
                        getBuyAmount3KeysText().setText("可买开<=" + openCount);
                    }

                    if (zjData[2] > 0) {
                        getSellAmount3KeysText().setVisibility(View.VISIBLE);
                        String closeCount = PbSTD.IntToString(zjData[2]);
                        getSellAmount3KeysText().setText("可卖开<=" + closeCount);
                    }

                    // The close line follows seqNo from refreshTradeButtons. seqNo 1 shows the
                    // buy-side sum and seqNo 2 the sell-side sum, each using the today count when
                    // isBusy is true and the plain count otherwise; 0, 3 and any other value show
                    // the dash text. Example: seqNo 1, isBusy false and buyCloseCount 5 give "可买平
                    // 5".
                    if (orderPanel.seqNo == 3 || orderPanel.seqNo == 0) {
                        getOffsetAmount3KeysText().setText("可平 ----");
                    } else {
                        if (orderPanel.seqNo == 1) {
                            if (orderPanel.isBusy) {
                                getOffsetAmount3KeysText().setText("可买平今 " + PbSTD.IntToString(buyCloseTodayCount));
                            } else {
                                getOffsetAmount3KeysText().setText("可买平 " + PbSTD.IntToString(buyCloseCount));
                            }
                        } else if (orderPanel.seqNo == 2) {
                            if (orderPanel.isBusy) {
                                getOffsetAmount3KeysText().setText("可卖平今 " + PbSTD.IntToString(sellCloseTodayCount));
                            } else {
                                getOffsetAmount3KeysText().setText("可卖平 " + PbSTD.IntToString(sellCloseCount));
                            }
                        } else {
                            getOffsetAmount3KeysText().setText("可平 ----");
                        }
                    }
                }

            } else {
                quantities3KeysWrapper.setVisibility(View.GONE);
                quantities2KeysWrapper.setVisibility(View.VISIBLE);

                getBuyAmount3KeysText().setVisibility(View.GONE);
                getSellAmount3KeysText().setVisibility(View.GONE);
                getOffsetAmount3KeysText().setVisibility(View.GONE);

                getAvailableAmountBuyTag().setVisibility(View.VISIBLE);
                getAvailableAmountBuy().setVisibility(View.VISIBLE);
                getSellAmountTag().setVisibility(View.VISIBLE);
                getSellAmountText().setVisibility(View.VISIBLE);

                // With autoStorageOn the pairs follow dataStamp alone, and close sums add the
                // plain and today counts. dataStamp 3 shows both sides, 1 or 13 only the sell
                // side, 2 or 14 only the buy side, and 0 the open amounts; other values keep the
                // visibility set above. Example: dataStamp 2 with buyCloseCount 2 and
                // buyCloseTodayCount 1 shows "可买平" with 3.
                if (orderPanel.autoStorageOn) {
                    if (orderPanel.dataStamp == 0) {
                        if (zjData[0] > 0) {
                            getAvailableAmountBuyTag().setVisibility(View.VISIBLE);
                            getAvailableAmountBuy().setVisibility(View.VISIBLE);
                            String buyAvailable = PbSTD.IntToString(zjData[0]);
                            getAvailableAmountBuyTag().setText("可买开<=");
                            getAvailableAmountBuy().setText(buyAvailable);
                        }


                        if (zjData[2] > 0) {
                            getSellAmountTag().setVisibility(View.VISIBLE);
                            getSellAmountText().setVisibility(View.VISIBLE);
                            String sellAvailable = PbSTD.IntToString(zjData[2]);
                            getSellAmountTag().setText("可卖开<=");
                            getSellAmountText().setText(sellAvailable);
                        }
                    } else if (orderPanel.dataStamp == 3) {
                        getAvailableAmountBuyTag().setVisibility(View.VISIBLE);
                        getAvailableAmountBuy().setVisibility(View.VISIBLE);
                        getSellAmountTag().setVisibility(View.VISIBLE);
                        getSellAmountText().setVisibility(View.VISIBLE);

                        // 可买平
                        getAvailableAmountBuyTag().setText("可买平");
                        getAvailableAmountBuy().setText(PbSTD.IntToString(buyCloseCount + buyCloseTodayCount));

                        // 可卖平
                        getSellAmountTag().setText("可卖平");
                        getSellAmountText().setText(PbSTD.IntToString(sellCloseCount + sellCloseTodayCount));

                    } else if (orderPanel.dataStamp == 1 || orderPanel.dataStamp == 13) {
                        getAvailableAmountBuyTag().setVisibility(View.GONE);
                        getAvailableAmountBuy().setVisibility(View.GONE);
                        getSellAmountTag().setVisibility(View.VISIBLE);
                        getSellAmountText().setVisibility(View.VISIBLE);

                        // 可卖平
                        getSellAmountTag().setText("可卖平");
                        getSellAmountText().setText(PbSTD.IntToString(sellCloseCount + sellCloseTodayCount));
                    } else if (orderPanel.dataStamp == 2 || orderPanel.dataStamp == 14) {
                        getAvailableAmountBuyTag().setVisibility(View.VISIBLE);
                        getAvailableAmountBuy().setVisibility(View.VISIBLE);
                        getSellAmountTag().setVisibility(View.GONE);
                        getSellAmountText().setVisibility(View.GONE);

                        // 可买平
                        getAvailableAmountBuyTag().setText("可买平");
                        getAvailableAmountBuy().setText(PbSTD.IntToString(buyCloseCount + buyCloseTodayCount));
                    }
                } else {
                    // Without autoStorageOn, close counts appear only when a position exists
                    // (dataStamp not 0) and the type is not open (quotaCode not 201). Code 202
                    // shows the plain counts, 203 the today counts, and any other code changes
                    // nothing. In all other cases the open amounts from zjData are shown.
                    if (orderPanel.dataStamp != 0 && orderPanel.quotaCode != 201) {
                        if (orderPanel.quotaCode == 202) {
                            getAvailableAmountBuyTag().setVisibility(View.VISIBLE);
                            getAvailableAmountBuy().setVisibility(View.VISIBLE);
                            getSellAmountTag().setVisibility(View.VISIBLE);
                            getSellAmountText().setVisibility(View.VISIBLE);

                            // 可买平
                            getAvailableAmountBuyTag().setText("可买平");
                            getAvailableAmountBuy().setText(PbSTD.IntToString(buyCloseCount));

                            // 可卖平
                            getSellAmountTag().setText("可卖平");
                            getSellAmountText().setText(PbSTD.IntToString(sellCloseCount));
                        } else if (orderPanel.quotaCode == 203){
                            getAvailableAmountBuyTag().setVisibility(View.VISIBLE);
                            getAvailableAmountBuy().setVisibility(View.VISIBLE);
                            getSellAmountTag().setVisibility(View.VISIBLE);
                            getSellAmountText().setVisibility(View.VISIBLE);

                            // 可买平今
                            getAvailableAmountBuyTag().setText("可买平今");
                            getAvailableAmountBuy().setText(PbSTD.IntToString(buyCloseTodayCount));

                            // 可卖平今
                            getSellAmountTag().setText("可卖平今");
                            getSellAmountText().setText(PbSTD.IntToString(sellCloseTodayCount));
                        }
                    } else {
                        if (zjData[0] > 0) {
                            getAvailableAmountBuyTag().setVisibility(View.VISIBLE);
                            getAvailableAmountBuy().setVisibility(View.VISIBLE);
                            String buyAvailable = PbSTD.IntToString(zjData[0]);
                            getAvailableAmountBuyTag().setText("可买开<=");
                            getAvailableAmountBuy().setText(buyAvailable);
                        }

                        if (zjData[2] > 0) {
                            getSellAmountTag().setVisibility(View.VISIBLE);
                            getSellAmountText().setVisibility(View.VISIBLE);
                            String sellAvailable = PbSTD.IntToString(zjData[2]);
                            getSellAmountTag().setText("可卖开<=");
                            getSellAmountText().setText(sellAvailable);
                        }
                    }
                }

            }

        }
    }

    /**
     * 清空可开仓和可平仓数据
     */
    public void clearZJAmounts() {

        // Zeroes the first four quoteSlots, so a following updateAvailableAmounts sees no positive
        // open amount and keeps the placeholders written here. When quoteSlots is not null it
        // needs at least four entries.
        if (orderPanel.quoteSlots != null) {
            orderPanel.quoteSlots[0] = 0;
            orderPanel.quoteSlots[1] = 0;
            orderPanel.quoteSlots[2] = 0;
            orderPanel.quoteSlots[3] = 0;
        }

        // Resolves each amount view the same way the lazy getters do, so the setText calls below
        // work even if no getter has run yet.
        if (buyAmountTag == null) {
            buyAmountTag = (TextView) findView(R.id.tv_avaliable_amount_to_buy_tag);
        }

        if (buyAmountText == null) {
            buyAmountText = (TextView) findView(R.id.tv_avaliable_amount_to_buy);
        }

        if (sellAmountTag == null) {
            sellAmountTag = (TextView) findView(R.id.tv_avaliable_amount_to_sell_tag);
        }

        if (sellAmountText == null) {
            sellAmountText = (TextView) findView(R.id.tv_avaliable_amount_to_sell);
        }

        if (buyAmount3KeysText == null) {
            buyAmount3KeysText = (TextView) findView(R.id.tv_avaliable_amount_to_buy_3keys);
        }

        if (sellAmount3KeysText == null) {
            sellAmount3KeysText = (TextView) findView(R.id.tv_avaliable_amount_to_sell_3keys);
        }

        if (offsetAmount3KeysText == null) {
            offsetAmount3KeysText = (TextView) findView(R.id.tv_avaliable_amount_to_offset_3keys);
        }

        // Both layouts use the IDS_QH_NULL placeholder; the three-key lines put their label in
        // front of it.
        String nullText = getResources().getString(R.string.IDS_QH_NULL);
        buyAmountTag.setText("可买开<=");
        sellAmountTag.setText("可卖开<=");
        buyAmountText.setText(nullText);
        sellAmountText.setText(nullText);

        sellAmount3KeysText.setText("可卖开<=" + nullText);
        buyAmount3KeysText.setText("可买开<=" + nullText);
        offsetAmount3KeysText.setText("可平  " + nullText);

    }

    public void setPageListener(IndexListener listener) {
        pageListener = listener;
    }

    /**
     * Uses the field directly, so contractNameEdit must already have been resolved by
     * bindListeners or getContractNameEdit.
     */
    public void addContractTextWatcher(TextWatcher watcher) {
        contractNameEdit.addTextChangedListener(watcher);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pb_newtrade_drawerlayout;
    }

    /**
     * Checking a bottom radio runs onCheckedChanged when the selection changes, which in turn
     * notifies pageListener.
     */
    public void checkBottomRadio(int id) {
        bottomRadioGroup.check(id);
    }

    public PbAutoCompleteTextView getContractNameEdit() {
        if (contractNameEdit == null) {
            contractNameEdit = (PbAutoCompleteTextView) findView(R.id.tv_contract_name);
        }
        return contractNameEdit;
    }

    public ImageView getClearContractButton() {
        if (clearContractButton == null) {
            clearContractButton = (ImageView) findView(R.id.iv_newtrade_clear_contract_name);
        }
        return clearContractButton;
    }


    public TextView getAvailableAmountBuyTag() {
        if (buyAmountTag == null) {
            buyAmountTag = (TextView) findView(R.id.tv_avaliable_amount_to_buy_tag);
        }
        return buyAmountTag;
    }

    public TextView getAvailableAmountBuy() {
        if (buyAmountText == null) {
            buyAmountText = (TextView) findView(R.id.tv_avaliable_amount_to_buy);
        }
        return buyAmountText;
    }

    public TextView getNewPriceText() {
        if (newPriceText == null) {
            newPriceText = (TextView) findView(R.id.tv_new_price);
        }
        return newPriceText;
    }

    public TextView getNewFloatingText() {
        if (newFloatingText == null) {
            newFloatingText = (TextView) findView(R.id.tv_new_floating);
        }
        return newFloatingText;
    }

    public TextView getBuyPriceText() {
        if (buyPriceText == null) {
            buyPriceText = (TextView) findView(R.id.tv_buy_price);
        }
        return buyPriceText;
    }

    public TextView getBuyQuantityText() {
        if (buyQuantityText == null) {
            buyQuantityText = (TextView) findView(R.id.tv_buy_quantity);
        }
        return buyQuantityText;
    }

    public TextView getSellPriceText() {
        if (sellPriceText == null) {
            sellPriceText = (TextView) findView(R.id.tv_sell_price);
        }
        return sellPriceText;
    }

    public TextView getSellQuantityText() {
        if (sellQuantityText == null) {
            sellQuantityText = (TextView) findView(R.id.tv_sell_quantity);
        }
        return sellQuantityText;
    }


    public RadioGroup getTransactionTypeGroup() {
        if (transactionTypeGroup == null) {
            transactionTypeGroup = (RadioGroup) findView(R.id.rg_transaction_type);
        }
        return transactionTypeGroup;
    }


    public RadioButton getClosePosTodayRadio() {
        if (closePosTodayRadio == null) {
            closePosTodayRadio = (RadioButton) findView(R.id.rb_close_pos_today);
        }
        return closePosTodayRadio;
    }

    public ImageView getAddPriceButton() {
        if (addPriceButton == null) {
            addPriceButton = (ImageView) findView(R.id.iv_add_price);
        }
        return addPriceButton;
    }

    public ImageView getReducePriceButton() {
        if (reducePriceButton == null) {
            reducePriceButton = (ImageView) findView(R.id.iv_reduce_price);
        }
        return reducePriceButton;
    }

    public EditText getPriceEdit() {
        if (priceEdit == null) {
            priceEdit = (EditText) findView(R.id.edit_price);
        }
        return priceEdit;
    }

    public ImageView getAddQuantityButton() {
        if (addQuantityButton == null) {
            addQuantityButton = (ImageView) findView(R.id.iv_add_quantity);
        }
        return addQuantityButton;
    }

    public ImageView getReduceQuantityButton() {
        if (reduceQuantityButton == null) {
            reduceQuantityButton = (ImageView) findView(R.id.iv_reduce_quantity);
        }
        return reduceQuantityButton;
    }

    public EditText getQuantityEdit() {
        if (quantityEdit == null) {
            quantityEdit = (EditText) findView(R.id.edit_quantity);
        }
        return quantityEdit;
    }

    public RelativeLayout getBuyButton() {
        if (buyButton == null) {
            buyButton = (RelativeLayout) findView(R.id.rl_btn_buy);
        }
        return buyButton;
    }

    public RelativeLayout getSellButton() {
        if (sellButton == null) {
            sellButton = (RelativeLayout) findView(R.id.rl_btn_sell);
        }
        return sellButton;
    }

    public RelativeLayout getCloseButton() {
        if (closeButton == null) {
            closeButton = (RelativeLayout) findView(R.id.rl_btn_close);
        }
        return closeButton;
    }

    public ImageView getFokFakButton() {
        if (fokFakButton == null) {
            fokFakButton = (ImageView) findView(R.id.iv_fok_fak_container);
        }
        return fokFakButton;
    }

    /**
     * FAK and FOK share one image view. Enabling either one shows its icon and disabling either
     * one hides the view, so the last call decides what is shown. A given popup gets the same
     * flag.
     */
    public void setFakState(boolean enable, PriceKeyboardPopup pricePopup) {
        if (enable) {
            getFokFakButton().setImageResource(R.drawable.pb_order_fak);
            getFokFakButton().setVisibility(View.VISIBLE);
        } else {
            getFokFakButton().setVisibility(View.GONE);
        }
        if (pricePopup != null) {
            pricePopup.setFakSelected(enable);
        }
    }

    public void setFokState(boolean enable, PriceKeyboardPopup pricePopup) {
        if (enable) {
            getFokFakButton().setImageResource(R.drawable.pb_order_fok);
            getFokFakButton().setVisibility(View.VISIBLE);
        } else {
            getFokFakButton().setVisibility(View.GONE);
        }
        if (pricePopup != null) {
            pricePopup.setFokSelected(enable);
        }
    }

    private TextView getBtnBuyPriceText() {
        if (buyPriceButtonText == null) {
            buyPriceButtonText = (TextView) findView(R.id.tv_btn_buy_price);
        }
        return buyPriceButtonText;
    }

    private TextView getBtnSellPriceText() {
        if (sellPriceButtonText == null) {
            sellPriceButtonText = (TextView) findView(R.id.tv_btn_sell_price);
        }
        return sellPriceButtonText;
    }

    private TextView getBtnCloseText() {
        if (closeButtonText == null) {
            closeButtonText = (TextView) findView(R.id.tv_btn_close);
        }
        return closeButtonText;
    }


    /**
     * Resources of the hosting context, used here for strings, colours and dimensions.
     */
    public Resources getResources() {
        return context.getResources();
    }


    public ViewGroup getAccountNameContainer() {
        if (accountNameContainer == null) {
            accountNameContainer = (LinearLayout) findView(R.id.ll_account_name_container);
        }

        return accountNameContainer;
    }

    public View getBackButton() {
        if (backButton == null) {
            backButton = (ImageView) findView(R.id.iv_back);
        }
        return backButton;
    }

    public View getMenuButton() {
        if (menuButton == null) {
            menuButton = (ImageView) findView(R.id.iv_menu);
        }
        return menuButton;
    }

    public View getRefreshButton() {
        if (refreshButton == null) {
            refreshButton = (ImageView) findView(R.id.iv_refresh);
        }
        return refreshButton;
    }

    public void setAccountName(String name) {
        getAccountNameText().setText(name);
    }

    private TextView getAccountNameText() {
        if (accountNameText == null) {
            accountNameText = (TextView) findView(R.id.tv_pb_trade_account_name);
        }
        return accountNameText;
    }

    public DrawerLayout getDrawerLayout() {
        if (drawerLayout == null) {
            drawerLayout = (DrawerLayout) findView(R.id.drawer_layout);
        }
        return drawerLayout;
    }

    private Pb_trade_drawer_menu getTradeMenu() {
        if (tradeMenu == null) {
            tradeMenu = (Pb_trade_drawer_menu) findView(R.id.pb_newtrade_menu_view);
        }
        return tradeMenu;
    }

    @Override
    protected void onViewCreated(View view) {
        getTradeMenu().setTradeMenuListener(new Pb_trade_drawer_menu.TradeMenuListener() {
            @Override
            public void onMenuItemSelected(int menuType) {
                applyStyle(menuType);
            }
        });

    }



    /**
     * Resolves the views that applyStyle, setTransactionType and the click handlers read through
     * their fields. It registers this page as the listener for the bottom tabs, the transaction
     * type group, the drop-menu trigger and the clear button. The bottom group and drop-menu
     * listeners are set inside their null checks, so they are registered on the call that resolves
     * those views.
     */
    public void bindListeners() {

        if (transactionTypeLayout == null) {
            transactionTypeLayout = (RelativeLayout) findView(R.id.rl_transaction_type);
        }
        if (contractNameRightDivider == null) {
            contractNameRightDivider = findView(R.id.v_contranct_name_right_divider);
        }

        if (contractNameBottomDivider == null) {
            contractNameBottomDivider = findView(R.id.v_contract_name_bottom_divider);
        }

        if (contractNameEdit == null) {
            contractNameEdit = (PbAutoCompleteTextView) findView(R.id.tv_contract_name);
        }

        if (textBorderDrawable == null) {
            // Border drawn around the contract-name wrapper in style 1; applyStyle sets the
            // background to null for other styles.
            textBorderDrawable = context.getResources().getDrawable(R.drawable.pb_newtrade_textview_border);
        }
        if (reducePriceWrapper == null) {
            reducePriceWrapper = (RelativeLayout) findView(R.id.rl_2key_price_quantity_wrapper);
        }

        if (quantitiesWrapper == null) {
            quantitiesWrapper = (RelativeLayout) findView(R.id.rl_avaliable_quantities);
        }

        if (quantities2KeysWrapper == null) {
            quantities2KeysWrapper = (RelativeLayout) findView(R.id.rl_avaliable_quantities_2keys_wrapper);
        }


        if (quantities3KeysWrapper == null) {
            quantities3KeysWrapper = (RelativeLayout) findView(R.id.rl_avaliable_quantities_3keys_wrapper);
        }

        if (transactionTypeGroup == null) {
            transactionTypeGroup = (RadioGroup) findView(R.id.rg_transaction_type);
        }

        if (bottomRadioGroup == null) {
            bottomRadioGroup = (RadioGroup) findView(R.id.rg_bottom_view);
            bottomRadioGroup.setOnCheckedChangeListener(this);
        }

        if (selfDropMenu == null) {
            selfDropMenu = (RelativeLayout) findView(R.id.pb_newtrade_self_drop_menu);
            selfDropMenu.setOnClickListener(this);
        }
        getTransactionTypeGroup().setOnCheckedChangeListener(this);

        getClearContractButton().setOnClickListener(this);

        // A press in progress on the buy, sell or close button is cleared as soon as the drawer
        // starts opening or is open, so no button stays drawn as pressed under the drawer. Slide
        // offsets of 0 or less change nothing.
        getDrawerLayout().setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (slideOffset <= 0) {
                    // 关闭
                } else {
                    // 打开，侧边栏滑动
                    getBuyButton().setPressed(false);
                    getSellButton().setPressed(false);
                    getCloseButton().setPressed(false);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getBuyButton().setPressed(false);
                getSellButton().setPressed(false);
                getCloseButton().setPressed(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

    }


    @Override
    public void onClick(View v) {
        if (v == selfDropMenu) {
            // The arrow is resolved before the popup can be shown, because the popup's dismiss
            // listener sets the arrow image.
            if (extraRadiosArrow == null) {
                extraRadiosArrow = (ImageView) findView(R.id.iv_extra_radios);
            }
            bottomRadioGroup = getBottomRadioGroup();

            // The popup is built once and then reused. Each opening swaps the arrow icon, shows
            // the popup under the trigger, and then re-checks the popup radio that matches
            // checkedRadioId.
            if (extraRadiosPopup == null) {
                createExtraRadiosPopup();
            }
            extraRadiosArrow.setImageResource(R.drawable.pb_newtrade_self_drawback);
            RadioGroup group = (RadioGroup) extraRadiosPopup.getContentView();
            extraRadiosPopup.showAsDropDown(selfDropMenu);
            extraRadiosPopup.update();
            // The sync runs after showing and calls setChecked on the popup buttons; the popup's
            // listener ignores those changes because the buttons are not pressed.
            syncExtraRadios(group);
        } else if (v == getClearContractButton()) {
            // Clearing the contract drops currentStock, sets the transaction type back to open
            // (201) and disables the trade, price and quantity buttons until a contract is set
            // again. Quote texts are not reset here.
            getContractNameEdit().setText("");
            orderPanel.currentStock = null;
            restoreTransactionType(201);
            setBuySellCloseEnabled(false);
            setPriceButtonsEnabled(false);
            setQuantityButtonsEnabled(false);


        }
    }


    private RadioGroup getBottomRadioGroup() {
        if (bottomRadioGroup == null) {
            bottomRadioGroup = (RadioGroup) findView(R.id.rg_bottom_view);
        }
        return bottomRadioGroup;
    }

    private ImageView getExtraRadiosCheckedBar() {
        if (extraRadiosCheckedBar == null) {
            extraRadiosCheckedBar = (ImageView) findView(R.id.iv_newtrade_extra_radios_checkedbar);
        }

        return extraRadiosCheckedBar;
    }

    /**
     * Builds the extra-tabs popup from its layout. The layout's root must be a RadioGroup, because
     * the content view is cast to one here and in onClick.
     */
    private void createExtraRadiosPopup() {
        extraRadiosPopup = new PopupWindow(context);
        extraRadiosPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        extraRadiosPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        final View view = View.inflate(context, R.layout.pb_newtrade_extra_radio_group_popdown_menu, null);
        extraRadiosPopup.setContentView(view);

        RadioGroup group = (RadioGroup) extraRadiosPopup.getContentView();
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Acts only on a real touch: a radio checked by code, as in syncExtraRadios or
                // clearRadioGroup, is not pressed, so those calls do not switch pages. The -1 from
                // clearCheck is skipped.
                if (checkedId != -1) {
                    if (group.findViewById(checkedId).isPressed()) {
                        // Clearing the bottom tabs fires onCheckedChanged with -1, which does
                        // nothing there, so only the popup's pick stays selected. Refreshing the
                        // drawables stops any bottom button from keeping its checked look.
                        bottomRadioGroup.clearCheck();
                        // 刷新提供按下效果的radiobutton
                        for (int i = 0; i < bottomRadioGroup.getChildCount(); i++) {
                            View child = bottomRadioGroup.getChildAt(i);
                            if (child instanceof RadioButton) {
                                child.refreshDrawableState();
                            }
                        }
                        getExtraRadiosCheckedBar().setVisibility(View.VISIBLE);
                        getExtraRadiosText().setTextColor(getResources().getColor(R.color.pb_color18));
                        checkedRadioId = checkedId;
                        String text = getExtraRadiosText().getText().toString();
                        // rb_newtrade_detail sends page index 5, rb_newtrade_trend 6 and
                        // rb_newtrade_self 4, and the trigger label takes the matching text. An
                        // unknown id keeps the current label but is still recorded, and the popup
                        // is still dismissed.
                        switch (checkedId) {
                            case R.id.rb_newtrade_detail:
                                text = "明细";
                                if (pageListener != null) {
                                    pageListener.onIndex(5);
                                }
                                break;
                            case R.id.rb_newtrade_trend:
                                text = "走势";
                                if (pageListener != null) {
                                    pageListener.onIndex(6);
                                }
                                break;
                            case R.id.rb_newtrade_self:
                                text = "自选";
                                if (pageListener != null) {
                                    pageListener.onIndex(4);
                                }
                                break;
                            default:
                                break;
                        }
                        getExtraRadiosText().setText(text);
                        extraRadiosPopup.dismiss();
                    }
                }
            }
        });

        // A background drawable is set along with outside-touchable so that touches outside the
        // popup are reported to it as ACTION_OUTSIDE. The interceptor below consumes those touches
        // and dismisses the popup, and focusable lets the popup take key input.
        extraRadiosPopup.setBackgroundDrawable(new BitmapDrawable());
        extraRadiosPopup.setOutsideTouchable(true);
        extraRadiosPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Puts back the down arrow that onClick swapped out when the popup opened.
                extraRadiosArrow.setImageResource(R.drawable.pb_newtrade_self_dropdown);
            }
        });
        extraRadiosPopup.setFocusable(true);
        extraRadiosPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consume = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    consume = true;
                    extraRadiosPopup.dismiss();
                }
                return consume;
            }
        });
    }

    /**
     * Checks only the popup button whose id equals checkedRadioId and unchecks the rest; with no
     * recorded id it leaves the group as it is. Example: after a pick of rb_newtrade_trend,
     * reopening the popup re-checks that button, while a later bottom-tab pick leaves none
     * checked.
     */
    private void syncExtraRadios(RadioGroup group) {
        if (group == null) {
            return;
        }

        if (checkedRadioId == -1) {
            return;
        }

        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                boolean checked = (child.getId() == checkedRadioId) ? true : false;
                ((RadioButton) child).setChecked(checked);
            }
        }
    }


    private TextView getExtraRadiosText() {
        if (extraRadiosText == null) {
            extraRadiosText = (TextView) findView(R.id.tv_extra_radios);
        }

        return extraRadiosText;
    }

    public int getFragmentContainerId() {
        return R.id.fl_fragment_container;
    }

    /**
     * Removes any previous children first, so after this call the container holds only the view
     * just added.
     */
    public void setFragmentView(View view) {
        if (getFragmentContainer().getChildCount() > 0) {
            getFragmentContainer().removeAllViews();
        }
        getFragmentContainer().addView(view);
    }

    public FrameLayout getFragmentContainer() {
        if (fragmentContainer == null) {
            fragmentContainer = (FrameLayout) findView(R.id.fl_fragment_container);
        }
        return fragmentContainer;
    }


    /**
     * Unchecks every button and refreshes the drawables. On the popup group, the resulting -1
     * callback is ignored by its listener.
     */
    private void clearRadioGroup(RadioGroup group) {
        if (group != null) {
            group.clearCheck();
            refreshRadioGroup(group);
        }
    }


    /**
     * Refreshes the drawable state of each RadioButton child so its selector image redraws after a
     * check change made in code; children of other types are skipped.
     */
    private void refreshRadioGroup(RadioGroup group) {
        if (group == null || group.getChildCount() < 0) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                child.refreshDrawableState();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A -1 from clearCheck keeps the last recorded id.
        if (checkedId != -1) {
            checkedRadioId = checkedId;
        }

        if (group == bottomRadioGroup) {
            if (checkedId != -1) {
                // Bottom tabs map to page indices: rb_newtrade_position 0, rb_newtrade_cancellable
                // 1, rb_newtrade_entrust 2 and rb_newtrade_deal 3. Each tab also greys the popup
                // label, hides its checked bar and clears the popup group, so only one tab across
                // both groups looks selected.
                switch (checkedId) {
                    case R.id.rb_newtrade_entrust:
                        // 委托
                        getExtraRadiosText().setTextColor(getResources().getColor(R.color.pb_color17));
                        getExtraRadiosCheckedBar().setVisibility(View.GONE);
                        if (pageListener != null) {
                            pageListener.onIndex(2);
                        }

                        if (extraRadiosPopup != null) {
                            clearRadioGroup((RadioGroup) extraRadiosPopup.getContentView());
                        }

                        break;
                    case R.id.rb_newtrade_cancellable:
                        // 可撤
                        getExtraRadiosText().setTextColor(getResources().getColor(R.color.pb_color17));
                        getExtraRadiosCheckedBar().setVisibility(View.GONE);
                        if (pageListener != null) {
                            pageListener.onIndex(1);
                        }

                        if (extraRadiosPopup != null) {
                            clearRadioGroup((RadioGroup) extraRadiosPopup.getContentView());
                        }
                        break;
                    case R.id.rb_newtrade_position:
                        getExtraRadiosText().setTextColor(getResources().getColor(R.color.pb_color17));
                        getExtraRadiosCheckedBar().setVisibility(View.GONE);
                        // 持仓
                        if (pageListener != null) {
                            pageListener.onIndex(0);
                        }

                        if (extraRadiosPopup != null) {
                            clearRadioGroup((RadioGroup) extraRadiosPopup.getContentView());
                        }
                        break;
                    case R.id.rb_newtrade_deal:
                        // 成交
                        getExtraRadiosCheckedBar().setVisibility(View.GONE);
                        getExtraRadiosText().setTextColor(getResources().getColor(R.color.pb_color17));
                        if (pageListener != null) {
                            pageListener.onIndex(3);
                        }

                        if (extraRadiosPopup != null) {
                            clearRadioGroup((RadioGroup) extraRadiosPopup.getContentView());
                        }
                        break;
                }
            }

        } else if (group == transactionTypeGroup) {
            // Each transaction type sets quotaCode (201 open, 202 close, 203 close today) before
            // calling updateAvailableAmounts, which reads it to choose the close counts. Open
            // shows divider 2, close shows neither divider, and close today shows divider 1.
            if (checkedId == R.id.rb_open_pos) {
                getTranstypeDivider1().setVisibility(View.GONE);
                getTranstypeDivider2().setVisibility(View.VISIBLE);

                orderPanel.quotaCode = 201;
                updateAvailableAmounts(orderPanel.quoteSlots);
            } else if (checkedId == R.id.rb_close_pos) {
                getTranstypeDivider1().setVisibility(View.GONE);
                getTranstypeDivider2().setVisibility(View.GONE);
                orderPanel.quotaCode = 202;
                updateAvailableAmounts(orderPanel.quoteSlots);
            } else if (checkedId == R.id.rb_close_pos_today) {
                getTranstypeDivider1().setVisibility(View.VISIBLE);
                getTranstypeDivider2().setVisibility(View.GONE);
                orderPanel.quotaCode = 203;
                updateAvailableAmounts(orderPanel.quoteSlots);
            }
        }
    }


    /**
     * Shows or hides both transaction-type dividers together.
     */
    public void setTransActionVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        getTranstypeDivider1().setVisibility(visibility);
        getTranstypeDivider2().setVisibility(visibility);
    }


    /**
     * resetOrderPage calls this and then colours newPriceText through the field, which depends on
     * the lookup done here.
     */
    public void setNewPrice(String price) {
        if (newPriceText == null) {
            newPriceText = (TextView) findView(R.id.tv_new_price);
        }
        newPriceText.setText(price);
    }

    public void setNewFloating(String floating) {
        if (newFloatingText == null) {
            newFloatingText = (TextView) findView(R.id.tv_new_floating);
        }
        newFloatingText.setText(floating);
    }

    public void setBuyPrice(String buyPrice) {
        if (buyPriceText == null) {
            buyPriceText = (TextView) findView(R.id.tv_buy_price);
        }
        buyPriceText.setText(buyPrice);
    }

    public void setBuyQuantity(String buyQuantity) {
        if (buyQuantityText == null) {
            buyQuantityText = (TextView) findView(R.id.tv_buy_quantity);
        }
        buyQuantityText.setText(buyQuantity);
    }

    public void setSellPrice(String sellPrice) {
        if (sellPriceText == null) {
            sellPriceText = (TextView) findView(R.id.tv_sell_price);
        }

        sellPriceText.setText(sellPrice);
    }

    public void setSellQuantity(String sellQuantity) {
        if (sellQuantityText == null) {
            sellQuantityText = (TextView) findView(R.id.tv_sell_quantity);
        }

        sellQuantityText.setText(sellQuantity);
    }


    /**
     * Disabling also makes the three buttons non-clickable. refreshTradeButtons enables all three,
     * then sets the close button again from dataStamp.
     */
    public void setBuySellCloseEnabled(boolean enable) {
        getBuyButton().setEnabled(enable);
        getBuyButton().setClickable(enable);
        getSellButton().setEnabled(enable);
        getSellButton().setClickable(enable);
        getCloseButton().setEnabled(enable);
        getCloseButton().setClickable(enable);
    }


    public void setPriceButtonsEnabled(boolean enable) {
        getReducePriceButton().setEnabled(enable);
        getAddPriceButton().setEnabled(enable);
    }


    public void setQuantityButtonsEnabled(boolean enable) {
        getReduceQuantityButton().setEnabled(enable);
        getAddQuantityButton().setEnabled(enable);
    }


    /**
     * Applies a transaction type code to the radio group. With autoStorageOn the group is cleared,
     * both dividers are shown, and the layout and every radio are disabled, while quotaCode keeps
     * its value. Otherwise the matching radio is checked and enabled (201 open, 202 close, 203
     * close today, anything else open), and quotaCode ends up equal to offset.
     */
    public void setTransactionType(int offset) {
        if (transactionTypeLayout == null) {
            transactionTypeLayout = (RelativeLayout) findView(R.id.rl_transaction_type);
        }

        if (orderPanel.autoStorageOn) {
            clearRadioGroup(transactionTypeGroup);
            transactionTypeLayout.setEnabled(false);
            transactionTypeLayout.setClickable(false);
            setTransActionVisible(true);
            setTransactionEnabled(false);
        } else {
            // check() runs onCheckedChanged only when the selection changes, and that callback
            // sets quotaCode and refreshes the amounts. The assignment after this chain sets
            // quotaCode in either case.
            if (offset == 201) {
                transactionTypeGroup.check(R.id.rb_open_pos);
                transactionTypeLayout.setEnabled(true);
                transactionTypeLayout.setClickable(true);
                setTransactionEnabled(true);
            } else if (offset == 202) {
                transactionTypeGroup.check(R.id.rb_close_pos);
                transactionTypeLayout.setEnabled(true);
                transactionTypeLayout.setClickable(true);
                setTransactionEnabled(true);
            } else if (offset == 203) {
                transactionTypeGroup.check(R.id.rb_close_pos_today);
                transactionTypeLayout.setEnabled(true);
                transactionTypeLayout.setClickable(true);
                setTransactionEnabled(true);
            } else {
                transactionTypeGroup.check(R.id.rb_open_pos);
                transactionTypeLayout.setEnabled(true);
                transactionTypeLayout.setClickable(true);
                setTransactionEnabled(true);
            }
            orderPanel.quotaCode = offset;
        }

    }

    private void setTransactionEnabled(boolean enable) {
        // Called only so that it resolves transactionTypeGroup, which the loop reads through the
        // field.
        getTransactionTypeGroup();
        for (int i = 0; i < transactionTypeGroup.getChildCount(); i++) {
            View child = transactionTypeGroup.getChildAt(i);
            child.setEnabled(enable);
        }
    }

    /**
     * Works like setTransactionType but leaves the enabled state alone, and it also maps unknown
     * codes to 201 in quotaCode, so restoreTransactionType(205) checks open and sets quotaCode
     * 201. With autoStorageOn nothing changes. It reads transactionTypeGroup directly, so that
     * field must already be resolved.
     */
    public void restoreTransactionType(int offset) {
        if (orderPanel.autoStorageOn) {

        } else {
            if (offset == 201) {
                transactionTypeGroup.check(R.id.rb_open_pos);
                orderPanel.quotaCode = 201;
            } else if (offset == 202) {
                transactionTypeGroup.check(R.id.rb_close_pos);
                orderPanel.quotaCode = 202;
            } else if (offset == 203) {
                transactionTypeGroup.check(R.id.rb_close_pos_today);
                orderPanel.quotaCode = 203;
            } else {
                transactionTypeGroup.check(R.id.rb_open_pos);
                orderPanel.quotaCode = 201;
            }
        }
    }

    /**
     * Stores style in orderPanel.orderUiStyle and switches between two layouts. Style 1 shows the
     * bordered contract box, the close button and the three-key amount lines, and hides the
     * transaction type row; any other style does the reverse. Both branches set weights 825 and
     * 255 on the price and quantity wrappers. It then re-applies quotaCode and refreshes the
     * buttons, which ends in updateAvailableAmounts for the new style.
     */
    public void applyStyle(int style) {
        orderPanel.orderUiStyle = style;
        // Both wrappers' params are cast to LinearLayout.LayoutParams, so both views must sit
        // inside a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) reducePriceWrapper.getLayoutParams();
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) quantitiesWrapper.getLayoutParams();
        if (style == 1) {
            getContractNameWrapper().setBackground(textBorderDrawable);
            contractNameRightDivider.setVisibility(View.GONE);
            contractNameBottomDivider.setVisibility(View.GONE);
            transactionTypeLayout.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            quantities2KeysWrapper.setVisibility(View.GONE);
            quantities3KeysWrapper.setVisibility(View.VISIBLE);
            layoutParams.weight = 825;
            params2.weight = 255;
            reducePriceWrapper.setLayoutParams(layoutParams);
            quantitiesWrapper.setLayoutParams(params2);
        } else {
            getContractNameWrapper().setBackground(null);
            contractNameRightDivider.setVisibility(View.VISIBLE);
            contractNameBottomDivider.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            transactionTypeLayout.setVisibility(View.VISIBLE);
            quantities2KeysWrapper.setVisibility(View.VISIBLE);
            quantities3KeysWrapper.setVisibility(View.GONE);
            layoutParams.weight = 825;
            params2.weight = 255;
            reducePriceWrapper.setLayoutParams(layoutParams);
            quantitiesWrapper.setLayoutParams(params2);
        }

        setTransactionType(orderPanel.quotaCode);
        refreshTradeButtons(false);
    }

    /**
     * Re-applies the stored style and resets the drawer menu.
     */
    public void refreshLayout() {
        applyStyle(orderPanel.orderUiStyle);
        getTradeMenu().resetMenu();
    }

    public void setContractDropWidth(int width) {
        contractNameEdit.setDropDownWidth(width);
    }

    /**
     * Reads the width of the laid-out view; before the first layout pass, View.getWidth returns 0.
     */
    public int getAccountStatusWidth() {
        if (accountStatusLayout == null) {
            accountStatusLayout = (LinearLayout) findView(R.id.rl_account_status);
        }
        return accountStatusLayout.getWidth();
    }

    public LinearLayout getContractNameWrapper() {
        if (contractNameWrapper == null) {
            contractNameWrapper = (LinearLayout) findView(R.id.ll_contract_name_wrapper);
        }
        return contractNameWrapper;
    }


    /**
     * On finger-up in the contract field, this switches the field to picker use and opens the
     * contract popup at the bottom of the page root. Returning false lets the field still handle
     * the touch itself.
     */
    public void bindContractTouch(final ContractPopupCallback contractPopupWindowCallback, final Activity activity) {
        contractNameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Threshold 1 lets the auto-complete list open after one character;
                    // refreshStockInfo sets 100 before writing a contract name, so text set by
                    // code does not open the list. TYPE_NULL together with hideKeyboard keeps the
                    // soft keyboard away while the popup supplies the input.
                    contractNameEdit.setThreshold(1);
                    contractNameEdit.setDropDownWidth(getAccountStatusWidth());
                    contractNameEdit.setInputType(InputType.TYPE_NULL);
                    TradeUtils.hideKeyboard(contractNameEdit, activity);
                    contractPopupWindowCallback.bindInput(contractNameEdit);
                    orderPanel.isDataReady = false;
                    contractPopupWindowCallback.setOutsideTouchable(true);
                    contractPopupWindowCallback.setFocusable(false);
                    contractPopupWindowCallback.showAtLocation((View) findView(R.id.rl_newtrade_parent),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                }
                return false;
            }
        });
    }

    /**
     * Returns the page to its no-contract state: placeholder quote texts in the neutral colour,
     * transaction type open, trade, price and quantity buttons disabled, zero amounts, tick 0.01
     * with 2 decimals, fresh order input, no position selection, and empty record and trend lists.
     */
    public void resetOrderPage(PositionListView positionList, PriceKeyboardPopup pricePopup,
            TradeRecordListView recordList, TrendDetailLayout trendLayout) {
        String nullText = getResources().getString(R.string.IDS_QH_NULL);
        setNewPrice(nullText);
        // setNewPrice has resolved newPriceText just above, and this colour call depends on that.
        newPriceText.setTextColor(context.getBaseContext().getResources().getColor(R.color.pb_color17));
        setNewFloating(nullText);
        newFloatingText.setTextColor(context.getBaseContext().getResources().getColor(R.color.pb_color17));
        setBuyPrice(nullText);
        setBuyQuantity(nullText);
        setSellPrice(nullText);
        setSellQuantity(nullText);
        restoreTransactionType(201);
        setBuySellCloseEnabled(false);
        setPriceButtonsEnabled(false);
        setQuantityButtonsEnabled(false);
        // clearZJAmounts zeroes quoteSlots before updateAvailableAmounts reads them, so the open
        // amounts are skipped and the placeholders stay.
        clearZJAmounts();
        updateAvailableAmounts(orderPanel.quoteSlots);
        // minPrice and priceDecimals feed adjustAndFormat in the Chaoyi price paths;
        // refreshStockInfo later replaces priceDecimals with the contract's PriceDecimal.
        orderPanel.minPrice = 0.01F;
        orderPanel.priceDecimals = 2;
        initOrderInput(pricePopup);
        // lastIndex -1 stops later calls to refreshTradeButtons from taking seqNo and isBusy from
        // a previously selected position row.
        orderPanel.lastIndex = -1;
        if (positionList != null) {
            positionList.clearSelection();
        }
        loadRecords(recordList);
        loadTrendData(trendLayout);
    }

    /**
     * Clears both record lists, then gives the now-empty cjRecords list to the view; dealRecords
     * is only cleared.
     */
    private void loadRecords(TradeRecordListView recordList) {
        orderPanel.dealRecords.clear();
        orderPanel.cjRecords.clear();
        if (recordList != null) {
            recordList.setRecords(orderPanel.cjRecords);
        }
    }

    /**
     * The contract dropdown shows at most 5 rows, each the height of a search-result item.
     */
    public void setupContractNameView() {
        int dropHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_search_result_item_height);
        getContractNameEdit().setMaxShowCount(5);
        getContractNameEdit().setItemHeight(dropHeight);
    }

    public boolean hasPriceInput() {
        return getPriceEdit().getText().length() > 0;
    }

    public View getTranstypeDivider1() {
        if (transtypeDivider1 == null) {
            transtypeDivider1 = findView(R.id.transtype_div_1);
        }
        return transtypeDivider1;
    }

    public View getTranstypeDivider2() {
        if (transtypeDivider2 == null) {
            transtypeDivider2 = findView(R.id.transtype_div_2);
        }
        return transtypeDivider2;
    }

    /**
     * Recomputes the trade buttons for the current contract; with no contract it writes dashes and
     * the plain labels. Otherwise, unless isClear is set, it enables the controls and scans
     * orderPanel.holdStock for the contract's rows to set dataStamp, seqNo and isBusy. In every
     * case it then writes the buy and sell prices by orderMode and isChaoyiMode, and the close
     * text by seqNo. Unless isClear, it ends by enabling close only when a position exists and
     * refreshing the amounts.
     */
    public void refreshTradeButtons(boolean isClear) {
        if (buyPriceButtonText == null) {
            buyPriceButtonText = (TextView) findView(R.id.tv_btn_buy_price);
        }
        if (sellPriceButtonText == null) {
            sellPriceButtonText = (TextView) findView(R.id.tv_btn_sell_price);
        }
        if (closeButtonText == null) {
            closeButtonText = (TextView) findView(R.id.tv_btn_close);
        }

        if (buyMethodText == null) {
            buyMethodText = (TextView) findView(R.id.tv_trade_method_buy);
        }

        if (sellMethodText == null) {
            sellMethodText = (TextView) findView(R.id.tv_trade_method_sell);
        }

        if (closeMethodText == null) {
            closeMethodText = (TextView) findView(R.id.tv_trade_method_close);
        }

        if (orderPanel.currentStock == null) {
            buyPriceButtonText.setText("----");
            sellPriceButtonText.setText("----");
            closeButtonText.setText("----");
            buyMethodText.setText("买");
            sellMethodText.setText("卖");
            closeMethodText.setText("平");
        } else {
            if (!isClear) {
                setBuySellCloseEnabled(true);
                setPriceButtonsEnabled(true);
                setQuantityButtonsEnabled(true);


                // 取持仓
                orderPanel.dataStamp = 0;
                JSONArray arrays = (JSONArray) orderPanel.holdStock.get("data");
                int inDirection = -1;
                if (arrays != null) {

                    for (int n = 0; n < arrays.size(); n++) {
                        JSONObject resultData = (JSONObject) arrays.get(n);
                        String szCode = resultData.getAsString("63");
                        String szMarketCode = resultData.getAsString("54");

                        StringBuffer HQCode = new StringBuffer();
                        if (PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(szMarketCode, szCode, HQCode, null) == orderPanel.currentStock.MarketID
                                && HQCode.toString().equalsIgnoreCase(orderPanel.currentStock.ContractID)) {
                            float priceFloat = PbSTD.StringToValue(resultData.getAsString("112"));

                            //读取平仓委托单类型
                            String stPingCang;
                            char entrustType;
                            // Only markets that support PingJin and carry field 503 use the first
                            // character of that field; every other row counts as type '2'.
                            if (PbTradeData.IsTradeMarketSupportPingJin(szMarketCode) && (stPingCang = resultData.getAsString("503")) != null) {
                                entrustType = stPingCang.charAt(0);
                            } else {
                                entrustType = '2';
                            }

                            boolean isDkcContract = priceFloat == 0;

                            // The first matching row sets the kind and the direction. Later rows
                            // only raise dataStamp to 3 when the other kind appears, or move
                            // inDirection to 2 when their close type differs from the one seen so
                            // far.
                            if (orderPanel.dataStamp == 0) {
                                if (isDkcContract) {
                                    orderPanel.dataStamp++;
                                } else {
                                    orderPanel.dataStamp += 2;
                                }

                                if (entrustType == '2') {
                                    inDirection = 0;
                                } else if (entrustType == '1') {
                                    inDirection = 1;
                                } else {
                                    inDirection = 0;
                                }
                            } else {
                                if (orderPanel.dataStamp == 2) {
                                    if (isDkcContract) {
                                        orderPanel.dataStamp++;
                                    } else if (inDirection == 0) {
                                        if (entrustType == '2') {
                                            inDirection = 0;
                                        } else if (entrustType == '1') {
                                            inDirection = 2;
                                        }
                                    } else if (inDirection == 1) {
                                        if (entrustType == '2') {
                                            inDirection = 2;
                                        } else if (entrustType == '1') {
                                            inDirection = 1;
                                        }
                                    }
                                } else if (orderPanel.dataStamp == 1) {
                                    if (!isDkcContract) {
                                        orderPanel.dataStamp += 2;
                                    } else if (inDirection == 0) {
                                        if (entrustType == '2') {
                                            inDirection = 0;
                                        } else if (entrustType == '1') {
                                            inDirection = 2;
                                        }
                                    } else if (inDirection == 1) {
                                        if (entrustType == '2') {
                                            inDirection = 2;
                                        } else if (entrustType == '1') {
                                            inDirection = 1;
                                        }
                                    }
                                }

                                // Once both kinds are present the scan stops. Example: a first row
                                // with field 112 of 0 and type '2' gives dataStamp 1 and
                                // inDirection 0; a second row with a non-zero field 112 raises
                                // dataStamp to 3 and ends the loop.
                                if (orderPanel.dataStamp == 3) {
                                    break;
                                }
                            }
                        }
                    }
                }

                // Mixed close types are recorded only for a single kind. Example: two rows with
                // non-zero field 112 and types '2' then '1' give dataStamp 2 and inDirection 2, so
                // dataStamp becomes 14. With dataStamp 3 the mix is not recorded.
                if (inDirection == 2 && (orderPanel.dataStamp == 1 || orderPanel.dataStamp == 2)) {
                    orderPanel.dataStamp += 12;
                }

                // inDirection 2 or -1 leaves isBusy at its previous value; only a single close
                // type sets it here.
                if (inDirection == 1) {
                    orderPanel.isBusy = true;
                } else if (inDirection == 0) {
                    orderPanel.isBusy = false;
                }

                // seqNo follows dataStamp: 0 gives 0, 1 gives 2, 2 gives 1, and 3, 13 and 14 give
                // 3. Style 0 keeps the plain buy and sell labels, while any other style shows the
                // alternative labels set in each case.
                switch (orderPanel.dataStamp) {
                    case 0:
                        orderPanel.seqNo = 0;
                        buyMethodText.setText("买");
                        sellMethodText.setText("卖");
                        closeMethodText.setText("平");
                        break;
                    case 1:
                        orderPanel.seqNo = 2;
                        if (orderPanel.orderUiStyle == 0) {
                            buyMethodText.setText("买");
                            sellMethodText.setText("卖");
                        } else {
                            buyMethodText.setText("加多");
                            sellMethodText.setText("锁仓");
                        }
                        closeMethodText.setText("平");
                        break;
                    case 2:
                        orderPanel.seqNo = 1;
                        if (orderPanel.orderUiStyle == 0) {
                            buyMethodText.setText("买");
                            sellMethodText.setText("卖");
                        } else {
                            buyMethodText.setText("锁仓");
                            sellMethodText.setText("加空");
                        }
                        closeMethodText.setText("平");
                        break;
                    case 3:
                        orderPanel.seqNo = 3;
                        if (orderPanel.orderUiStyle == 0) {
                            buyMethodText.setText("买");
                            sellMethodText.setText("卖");
                        } else {
                            buyMethodText.setText("加多");
                            sellMethodText.setText("加空");
                        }
                        closeMethodText.setText("平");
                        break;

                    case 13:
                        orderPanel.seqNo = 3;
                        if (orderPanel.orderUiStyle == 0) {
                            buyMethodText.setText("买");
                            sellMethodText.setText("卖");
                        } else {
                            buyMethodText.setText("加多");
                            sellMethodText.setText("锁仓");
                        }
                        closeMethodText.setText("平");
                        break;
                    case 14:
                        orderPanel.seqNo = 3;
                        if (orderPanel.orderUiStyle == 0) {
                            buyMethodText.setText("买");
                            sellMethodText.setText("卖");
                        } else {
                            buyMethodText.setText("锁仓");
                            sellMethodText.setText("加空");
                        }
                        closeMethodText.setText("平");
                        break;

                    default:
                        break;
                }


                // A selected position row (lastIndex 0 or more) overrides seqNo and isBusy: a row
                // with field 112 of 0 gives seqNo 2 and any other row gives 1, and isBusy is true
                // only for close type '1'. This needs dataStamp not 0 and lastIndex inside the
                // array.
                if (orderPanel.lastIndex >= 0) {
                    if (arrays != null && orderPanel.lastIndex < arrays.size() && orderPanel.dataStamp != 0) {
                        JSONObject resultData = (JSONObject) arrays.get(orderPanel.lastIndex);
                        boolean isDkcContract = PbSTD.StringToValue(resultData.getAsString("112")) == 0;
                        //读取平仓委托单类型
                        String stPingCang;
                        char entrustType;
                        if (PbTradeData.IsTradeMarketSupportPingJin(resultData.getAsString("54")) && (stPingCang = resultData.getAsString("503")) != null) {
                            entrustType = stPingCang.charAt(0);
                        } else {
                            entrustType = '2';
                        }
                        orderPanel.isBusy = entrustType != '2' && entrustType == '1';
                        if (isDkcContract) {
                            orderPanel.seqNo = 2;
                        } else {
                            orderPanel.seqNo = 1;
                        }
                    }
                }
                // With no matching row, isBusy is reset to false.
                if (orderPanel.dataStamp == 0) {
                    orderPanel.isBusy = false;
                }
            }

            // Outside Chaoyi mode, button prices follow orderMode. Mode 0 puts quote field 73 on
            // buy and 72 on sell, mode 1 puts field 5 on both, and mode 2 puts 72 on buy and 73 on
            // sell. Each text is written only when it differs, ignoring case.
            if (orderPanel.orderMode == 0 && !orderPanel.isChaoyiMode) {
                String strBuyPrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 73);
                String strSellPrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 72);

                String currentBuy = buyPriceButtonText.getText().toString();
                String currentSell = sellPriceButtonText.getText().toString();
                if (!currentBuy.equalsIgnoreCase(strBuyPrice)) {
                    buyPriceButtonText.setText(strBuyPrice);
                }

                if (!currentSell.equalsIgnoreCase(strSellPrice)) {
                    sellPriceButtonText.setText(strSellPrice);
                }

                // Unless isClear is set, the close text first reads "锁仓" for seqNo 3 and "无仓位"
                // otherwise. seqNo 1 then replaces it with the buy price and seqNo 2 with the sell
                // price; with isClear, seqNo 0 or 3 keeps the earlier close text.
                if (!isClear) {
                    if (orderPanel.seqNo == 3) {
                        closeButtonText.setText("锁仓");
                    } else {
                        closeButtonText.setText("无仓位");
                    }
                }

                if (orderPanel.seqNo == 1) {
                    closeButtonText.setText(strBuyPrice);
                } else if (orderPanel.seqNo == 2) {
                    closeButtonText.setText(strSellPrice);
                }


            } else if (orderPanel.orderMode == 1 && !orderPanel.isChaoyiMode) {
                String strBuyPrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 5);
                String strSellPrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 5);

                String currentBuy = buyPriceButtonText.getText().toString();
                String currentSell = sellPriceButtonText.getText().toString();
                if (!currentBuy.equalsIgnoreCase(strBuyPrice)) {
                    buyPriceButtonText.setText(strBuyPrice);
                }

                if (!currentSell.equalsIgnoreCase(strSellPrice)) {
                    sellPriceButtonText.setText(strSellPrice);
                }

                if (!isClear) {
                    if (orderPanel.seqNo == 3) {
                        closeButtonText.setText("锁仓");
                    } else {
                        closeButtonText.setText("无仓位");
                    }
                }

                if (orderPanel.seqNo == 1) {
                    closeButtonText.setText(strBuyPrice);
                } else if (orderPanel.seqNo == 2) {
                    closeButtonText.setText(strSellPrice);
                }




            } else if (orderPanel.orderMode == 2 && !orderPanel.isChaoyiMode) {
                String strBuyPrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 72);
                String strSellPrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 73);

                String currentBuy = buyPriceButtonText.getText().toString();
                String currentSell = sellPriceButtonText.getText().toString();
                if (!currentBuy.equalsIgnoreCase(strBuyPrice)) {
                    buyPriceButtonText.setText(strBuyPrice);
                }

                if (!currentSell.equalsIgnoreCase(strSellPrice)) {
                    sellPriceButtonText.setText(strSellPrice);
                }

                if (!isClear) {
                    if (orderPanel.seqNo == 3) {
                        closeButtonText.setText("锁仓");
                    } else {
                        closeButtonText.setText("无仓位");
                    }
                }

                if (orderPanel.seqNo == 1) {
                    closeButtonText.setText(strBuyPrice);
                } else if (orderPanel.seqNo == 2) {
                    closeButtonText.setText(strSellPrice);
                }

            } else if (orderPanel.isChaoyiMode) {

                // In Chaoyi mode the same field pairs per orderMode go through
                // QuoteFormatter.adjustAndFormat with minPrice and priceDecimals, using flag true
                // for buy and false for sell. An empty field shows "--", while "----" is shown
                // unformatted. An orderMode outside 0 to 2 leaves both strings empty, so both
                // buttons show "--".
                String strBuyPrice = "";
                String strSellPrice = "";

                if (orderPanel.orderMode == 0) {
                    strBuyPrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 73);
                    strSellPrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 72);
                } else if (orderPanel.orderMode == 1) {
                    strBuyPrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 5);
                    strSellPrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 5);
                } else if (orderPanel.orderMode == 2) {
                    strBuyPrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 72);
                    strSellPrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 73);
                }

                if (strBuyPrice.isEmpty()) {
                    strBuyPrice = "--";
                } else if (!strBuyPrice.equalsIgnoreCase("----")) {
                    strBuyPrice = QuoteFormatter.adjustAndFormat(strBuyPrice, orderPanel.minPrice, true, orderPanel.priceDecimals);
                }

                if (strSellPrice.isEmpty()) {
                    strSellPrice = "--";
                } else if (!strSellPrice.equalsIgnoreCase("----")) {
                    strSellPrice = QuoteFormatter.adjustAndFormat(strSellPrice, orderPanel.minPrice, false, orderPanel.priceDecimals);
                }

                String currentBuy = buyPriceButtonText.getText().toString();
                String currentSell = sellPriceButtonText.getText().toString();
                if (!currentBuy.equalsIgnoreCase(strBuyPrice)) {
                    buyPriceButtonText.setText(strBuyPrice);
                }

                if (!currentSell.equalsIgnoreCase(strSellPrice)) {
                    sellPriceButtonText.setText(strSellPrice);
                }

                if (!isClear) {
                    if (orderPanel.seqNo == 3) {
                        closeButtonText.setText("锁仓");
                    } else {
                        closeButtonText.setText("无仓位");
                    }
                }

                if (orderPanel.seqNo == 1) {
                    closeButtonText.setText(strBuyPrice);
                } else if (orderPanel.seqNo == 2) {
                    closeButtonText.setText(strSellPrice);
                }


            } else {
                // In the remaining modes (no Chaoyi, orderMode not 0 to 2), one price from
                // getPriceText with mmlbFlag goes on every button: mode 3 gives field 70, mode 4
                // field 71, -1 the typed price, and other values the market-order string.
                String priceText = getPriceText(orderPanel.mmlbFlag);

                if (priceText.isEmpty()) {
                    priceText = "--";
                }
                buyPriceButtonText.setText(priceText);
                sellPriceButtonText.setText(priceText);
                if (!isClear) {
                    if (orderPanel.seqNo == 3) {
                        closeButtonText.setText("锁仓");
                    } else {
                        closeButtonText.setText("无仓位");
                    }
                }
                // Here both seqNo 1 and seqNo 2 copy the single price onto the close button.
                if (orderPanel.seqNo == 1 || orderPanel.seqNo == 2) {
                    closeButtonText.setText(priceText);
                }

            }
            if (closeButton == null) {
                closeButton = (RelativeLayout) findView(R.id.rl_btn_close);
            }

            // Close is enabled only when a matching position exists (dataStamp not 0). With
            // isClear, the close button's enabled state and the amounts keep their previous
            // values.
            if (!isClear) {
                closeButton.setEnabled(orderPanel.dataStamp == 0 ? false : true);
                closeButton.setClickable(orderPanel.dataStamp == 0 ? false : true);
            }

            if (!isClear) {
                updateAvailableAmounts(orderPanel.quoteSlots);
            }

        }
    }

    /**
     * Returns the order price for a buy (isBuy true) or a sell, taken from the current contract's
     * quote fields or from the typed price; with no contract selected it returns the empty string.
     */
    public String getOrderPrice(char direction, boolean isBuy) {
        String price = "";
        if (orderPanel.currentStock != null) {
            // Outside Chaoyi mode, modes 0 and 2 take field 73 for buy and 72 for sell, each
            // falling back to the other when empty. Mode 1 takes field 5 and falls back to 73,
            // modes 3 and 4 take fields 70 and 71 with no fallback, and any other mode except -1
            // gives the empty string.
            if (orderPanel.orderMode != -1 && !orderPanel.isChaoyiMode) {
                switch (orderPanel.orderMode) {
                    case 0:
                    case 2: {
                        priceEdit.getText().toString();
                        if (isBuy) {
                            price = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 73);
                            if (price.isEmpty()) {
                                price = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 72);
                            }
                            break;
                        }
                        price = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 72);
                        if (price.isEmpty()) {
                            price = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 73);
                        }
                        break;
                    }
                    case 1:
                        price = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 5);
                        if (price.isEmpty()) {
                            price = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 73);
                        }
                        break;
                    case 3:
                        price = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 70);
                        break;
                    case 4:
                        price = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 71);
                        break;
                    default:
                        break;
                }
            } else if (orderPanel.isChaoyiMode) {
                // Chaoyi mode passes the chosen base price through adjustAndFormat, with flag true
                // for buy and false for sell. Modes 0 and 2 use the same fields and fallbacks as
                // above, mode 1 uses field 5 falling back to 73, and other modes return the empty
                // string.
                if (orderPanel.orderMode != 0 && orderPanel.orderMode != 2) {
                    if (orderPanel.orderMode == 1) {
                        String basePrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 5);
                        if (basePrice.isEmpty()) {
                            basePrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 73);
                        }
                        if (isBuy) {
                            price = QuoteFormatter.adjustAndFormat(basePrice, orderPanel.minPrice, true, orderPanel.priceDecimals);
                        } else {
                            price = QuoteFormatter.adjustAndFormat(basePrice, orderPanel.minPrice, false, orderPanel.priceDecimals);
                        }
                    }
                } else if (isBuy) {
                    String basePrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 73);
                    price = QuoteFormatter.adjustAndFormat(basePrice.isEmpty()
                            ? QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 72) : basePrice,
                            orderPanel.minPrice, true, orderPanel.priceDecimals);
                } else {
                    String basePrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 72);
                    price = QuoteFormatter.adjustAndFormat(basePrice.isEmpty()
                            ? QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 73) : basePrice,
                            orderPanel.minPrice, false, orderPanel.priceDecimals);
                }
            } else {
                // orderMode -1 without Chaoyi returns the price text exactly as typed.
                price = priceEdit.getText().toString();
            }
        }
        return price;
    }

    /**
     * Returns the price shown for a direction char, with an empty string when there is no
     * contract. Outside Chaoyi, '1' picks field 72 in mode 0 and 73 in mode 2, and other chars
     * take the other field. Mode 1 uses field 5, modes 3 and 4 use fields 70 and 71, and any other
     * mode except -1 gives the market-order resource string.
     */
    public String getPriceText(char direction) {
        String price = "";
        if (orderPanel.currentStock != null) {
            if (orderPanel.orderMode != -1 && !orderPanel.isChaoyiMode) {
                switch (orderPanel.orderMode) {
                    case 0: {
                        priceEdit.getText().toString();
                        price = direction == '1' ? QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 72)
                                : QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 73);
                        break;
                    }
                    case 1:
                        price = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 5);
                        break;
                    case 2:
                        price = direction == '1' ? QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 73)
                                : QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 72);
                        break;
                    case 3:
                        price = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 70);
                        break;
                    case 4:
                        price = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 71);
                        break;
                    default:
                        price = getResources().getString(R.string.IDS_QHShiJiaWeitTuo);
                        break;
                }
            } else if (orderPanel.isChaoyiMode) {
                // In Chaoyi mode the same fields go through adjustAndFormat with flag false for
                // '1' and true otherwise; a null, empty or "----" field gives "0" instead. Modes
                // outside 0 to 2 return the empty string.
                if (orderPanel.orderMode == 0) {
                    if (direction == '1') {
                        String basePrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 72);
                        price = basePrice != null && !basePrice.isEmpty() && !basePrice.equalsIgnoreCase("----")
                                ? QuoteFormatter.adjustAndFormat(basePrice, orderPanel.minPrice, false, orderPanel.priceDecimals) : "0";
                    } else {
                        String basePrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 73);
                        price = basePrice != null && !basePrice.isEmpty() && !basePrice.equalsIgnoreCase("----")
                                ? QuoteFormatter.adjustAndFormat(basePrice, orderPanel.minPrice, true, orderPanel.priceDecimals) : "0";
                    }
                } else if (orderPanel.orderMode == 1) {
                    if (direction == '1') {
                        String basePrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 5);
                        price = basePrice != null && !basePrice.isEmpty() && !basePrice.equalsIgnoreCase("----")
                                ? QuoteFormatter.adjustAndFormat(basePrice, orderPanel.minPrice, false, orderPanel.priceDecimals) : "0";
                    } else {
                        String basePrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 5);
                        price = basePrice != null && !basePrice.isEmpty() && !basePrice.equalsIgnoreCase("----")
                                ? QuoteFormatter.adjustAndFormat(basePrice, orderPanel.minPrice, true, orderPanel.priceDecimals) : "0";
                    }
                } else if (orderPanel.orderMode == 2) {
                    if (direction == '1') {
                        String basePrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 73);
                        price = basePrice != null && !basePrice.isEmpty() && !basePrice.equalsIgnoreCase("----")
                                ? QuoteFormatter.adjustAndFormat(basePrice, orderPanel.minPrice, false, orderPanel.priceDecimals) : "0";
                    } else {
                        String basePrice = QuoteFormatter.getFieldTextOf(orderPanel.currentStock, 72);
                        price = basePrice != null && !basePrice.isEmpty() && !basePrice.equalsIgnoreCase("----")
                                ? QuoteFormatter.adjustAndFormat(basePrice, orderPanel.minPrice, true, orderPanel.priceDecimals) : "0";
                    }
                }
            } else {
                // orderMode -1 without Chaoyi returns the typed price.
                price = priceEdit.getText().toString();
            }
        }
        return price;
    }

    /**
     * Clears the stored trend records, then calls refresh on the layout when there is one.
     */
    private void loadTrendData(TrendDetailLayout trendLayout) {
        orderPanel.trendRecords.clear();

        if (trendLayout != null) {
            trendLayout.refresh();
        }
    }

    /**
     * Runs only when isRefresh is true. It writes the contract name and whether close-today is
     * offered, and resets the order input, or only refreshes the buttons when isClear is set or
     * there is no contract. It then copies the contract's quote fields into the price and buy/sell
     * texts. A non-empty quantityEdit replaces the default quantity.
     */
    public void refreshStockInfo(boolean isRefresh, String quantityEdit, boolean isClear, PriceKeyboardPopup pricePopup) {
        if (isRefresh == true) {
            PbStockRecord dataItem = orderPanel.currentStock;

            if (dataItem != null) {
                if (!isClear) {
                    // Threshold 100 keeps the auto-complete list from opening on text set here;
                    // bindContractTouch sets it back to 1.
                    getContractNameEdit().setThreshold(100);
                    getContractNameEdit().setText(dataItem.ContractName);
                    //根据所选合约进行平今的显示控制

                    if (PbTradeData.IsTradeMarketSupportPingJin(PbTradeData.GetTradeMarketFromHQMarket(dataItem.MarketID, dataItem.GroupFlag)) && !orderPanel.autoStorageOn) {
                        getClosePosTodayRadio().setEnabled(true);
                    } else {
                        getClosePosTodayRadio().setEnabled(false);
                        if (orderPanel.quotaCode == 203){
                            restoreTransactionType(202);
                        }
                    }
                }
            } else {
                if (!isClear) {
                    getContractNameEdit().setThreshold(100);
                    getContractNameEdit().setText("");


                }
            }

            if (dataItem != null) {
                if (!isClear) {
                    initOrderInput(pricePopup);
                    if (!quantityEdit.isEmpty()) {
                        getQuantityEdit().setText(quantityEdit);
                    } else {
                        // An empty quantityEdit argument writes the same settings default that
                        // initOrderInput has just written, 1 when the setting is unset.
                        int count = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QH", 1);
                        getQuantityEdit().setText(String.valueOf(count));
                    }

                    // isStepMode is reset, and setFokState(false) hides the FOK/FAK icon and
                    // clears the popup's FOK flag.
                    orderPanel.isStepMode = false;
                    setFokState(orderPanel.isStepMode, pricePopup);
                } else {
                    // When initOrderInput is skipped, the buttons are still refreshed, with
                    // isClear passed through.
                    refreshTradeButtons(isClear);
                }
            } else {
                refreshTradeButtons(isClear);
            }


            if (dataItem != null) {
                {
                    String quotaPriceStr;
                    String quotaFloatPriceStr;

                    // The contract's PriceDecimal becomes orderPanel.priceDecimals for later price
                    // formatting.
                    int precision = dataItem.PriceDecimal;
                    orderPanel.priceDecimals = precision;

                    quotaPriceStr = QuoteFormatter.getFieldTextOf(dataItem, 5);
                    quotaFloatPriceStr = QuoteFormatter.getFieldTextOf(dataItem, 32);

                    String textPrice = getNewPriceText().getText().toString();
                    String textFloatPrice = getNewFloatingText().getText().toString();

                    // Field 5 and field 32 are rewritten only when their text changes, and both
                    // take the colour QuoteFormatter gives for field 5.
                    if (!textPrice.equalsIgnoreCase(quotaPriceStr)) {
                        getNewPriceText().setText(quotaPriceStr);
                        getNewPriceText().setTextColor(QuoteFormatter.getFieldColor(dataItem, 5));
                    }
                    if (!textFloatPrice.equalsIgnoreCase(quotaFloatPriceStr)) {
                        getNewFloatingText().setText(quotaFloatPriceStr);
                        getNewFloatingText().setTextColor(QuoteFormatter.getFieldColor(dataItem, 5));
                    }

                    // Fields 72, 60, 73 and 61 fill the buy price, buy quantity, sell price and
                    // sell quantity texts in that order, and are written every time without
                    // comparing.
                    getBuyPriceText().setText(QuoteFormatter.getFieldTextOf(dataItem, 72));
                    getBuyQuantityText().setText(QuoteFormatter.getFieldTextOf(dataItem, 60));
                    getSellPriceText().setText(QuoteFormatter.getFieldTextOf(dataItem, 73));
                    getSellQuantityText().setText(QuoteFormatter.getFieldTextOf(dataItem, 61));
                }
            }


        }

    }

    /**
     * Loads orderMode and isChaoyiMode from settings (defaults 0 and false) and lets the panel
     * update the price field with that mode's label. It then refreshes the buttons and sets the
     * quantity. orderMode is used as an index into ConditionOrderPopup.marketOrderLabels, so the
     * stored setting must be a valid index of that array.
     */
    public void initOrderInput(PriceKeyboardPopup pricePopup) {
        getPriceEdit().setText("");
        orderPanel.orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
        orderPanel.isChaoyiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
        orderPanel.updatePriceField(ConditionOrderPopup.marketOrderLabels[orderPanel.orderMode], getPriceEdit(), pricePopup, this);
        refreshTradeButtons(false);
        // With no contract both inputs stay empty; otherwise the quantity gets the settings
        // default, 1 when unset.
        if (orderPanel.currentStock == null) {
            getQuantityEdit().setText("");
            getPriceEdit().setText("");
        } else {
            int count = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QH", 1);
            getQuantityEdit().setText(String.valueOf(count));
        }
    }

    /**
     * Puts the placeholder text and neutral colour on the quote rows and dashes on the three
     * trade-button price texts, without changing button state or panel fields.
     */
    public void resetQuoteTexts() {
        getNewPriceText().setText(getResources().getString(R.string.IDS_QH_NULL));
        getNewPriceText().setTextColor(context.getBaseContext().getResources().getColor(R.color.pb_color17));
        getNewFloatingText().setText(getResources().getString(R.string.IDS_QH_NULL));
        getNewFloatingText().setTextColor(context.getBaseContext().getResources().getColor(R.color.pb_color17));
        getBuyPriceText().setText(getResources().getString(R.string.IDS_QH_NULL));
        getBuyQuantityText().setText(getResources().getString(R.string.IDS_QH_NULL));
        getSellPriceText().setText(getResources().getString(R.string.IDS_QH_NULL));
        getSellQuantityText().setText(getResources().getString(R.string.IDS_QH_NULL));
        getBtnBuyPriceText().setText("----");
        getBtnSellPriceText().setText("----");
        getBtnCloseText().setText("----");
    }

}
