/*
 * Drives the futures order page. createViewHolder builds TradeDetailOrderPanel, which holds the
 * order state (current contract, price mode, transaction type, quantity step), and passes it to
 * TradeOrderPage, which holds the views. Clicks and price-keyboard keys change panel fields, and
 * submit copies the direction, open/close flag and price into the panel before calling
 * submitOrder. Trade replies come through onQuery, quote pushes through onModify and cancel taps
 * through onSubmitMessage, each updating the panel and then the views. Bottom tabs swap child
 * fragments or plain views in one container.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.ConditionOrderPopup;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.TrendDetailLayout;
import com.galrero.pbmobile.trade.PriceKeyboardPopup;
import com.galrero.pbmobile.trade.tradedetailpages.callback.IndexListener;
import com.galrero.pbmobile.trade.tradedetailpages.lists.SelfStockListView;
import com.galrero.pbmobile.trade.tradedetailpages.lists.TradeRecordListView;
import com.galrero.pbmobile.trade.tradedetailpages.newtrade.TradeOrderPage;
import com.galrero.pbmobile.trade.tradedetailpages.order.TradeDetailOrderPanel;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeDataDispatcher;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * 期货交易页：下单面板（TradeOrderPage + TradeDetailOrderPanel），底部切换持仓、可撤、委托、成交、自选、明细和走势
 */
public class NewTradeOrderFragment extends BaseTradeRequestPage<TradeOrderPage>
        implements View.OnClickListener, IndexListener {

    /**
     * Created in createViewHolder, so it is null until the base class builds the view holder;
     * initPage and every handler rely on it.
     */
    private TradeDetailOrderPanel orderPanel;
    /**
     * Built on the first tap of the price field and reused after that; it is still null when
     * initPage calls refreshStockInfo.
     */
    private PriceKeyboardPopup pricePopup;
    private SelfStockListView selfStockList;
    private TradeRecordListView recordList;
    private TrendDetailLayout trendLayout;
    /**
     * The fragment now in the container, or null while a plain view is shown; showView removes it.
     */
    private Fragment childPage;
    /**
     * Built lazily and shown after an order is sent; it is dismissed on a 6021 or 6022 reply or in
     * onPause.
     */
    private Dialog loadingDialog;

    /**
     * The secondary index, sub-function id and message type are all 802301.
     */
    @Override
    protected int getSecondaryIndex() {
        return 802301;
    }

    @Override
    protected int getSubFunctionId() {
        return 802301;
    }

    @Override
    protected int getMessageType() {
        return 802301;
    }

    @Override
    protected TradeOrderPage createViewHolder() {
        // The panel is built first because TradeOrderPage takes it in its constructor.
        orderPanel = new TradeDetailOrderPanel(getMessageType(), getSecondaryIndex());
        return new TradeOrderPage((PbBaseActivity) getActivity(), orderPanel);
    }

    @Override
    public void initPage() {
        super.initPage();
        // The base class handler is also the dispatcher through which the panel passes trade data.
        orderPanel.setListener((TradeDataDispatcher) handler);

        viewHolder.bindListeners();
        viewHolder.setupContractNameView();
        viewHolder.setPageListener(this);
        viewHolder.getBuyButton().setOnClickListener(this);
        viewHolder.getSellButton().setOnClickListener(this);
        viewHolder.getCloseButton().setOnClickListener(this);
        // applyStyle uses the cached close button, so it comes after getCloseButton
        viewHolder.applyStyle(orderPanel.getOrderUiStyle());
        viewHolder.loadZJData();
        viewHolder.getAddPriceButton().setOnClickListener(this);
        viewHolder.getReducePriceButton().setOnClickListener(this);
        viewHolder.getAddQuantityButton().setOnClickListener(this);
        viewHolder.getReduceQuantityButton().setOnClickListener(this);
        viewHolder.getPriceEdit().setOnClickListener(this);
        viewHolder.getRefreshButton().setOnClickListener(this);

        // Needs the view holder's contract box, so it runs after the listeners are bound.
        bindContractSearch();
        orderPanel.loadCurrentOption(viewHolder);
        viewHolder.refreshStockInfo(true, "", false, pricePopup);
        // Opens the positions tab first, then asks for orders, deals, holdings and funds.
        onIndex(0);
        queryOrders();
    }

    /**
     * The contract box completes from the account's tradable contracts by code or name; picking
     * one makes it the current contract of the page.
     */
    private void bindContractSearch() {
        // The suggestions are built once from searchStocks when the page is set up; later changes
        // to that list do not reach the box.
        orderPanel.loadSearchStocks();
        final ArrayList<PbStockSearchDataItem> stocks = orderPanel.searchStocks;
        ArrayList<String> labels = new ArrayList<String>();
        for (PbStockSearchDataItem item : stocks) {
            // Each label is "code name", e.g. code "A1" and name "X" give "A1 X"; onItemClick
            // rebuilds this same string to find the item.
            labels.add(item.code + " " + item.name);
        }
        final PbAutoCompleteTextView contractEdit = viewHolder.getContractNameEdit();
        contractEdit.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, labels));
        // A name set from code raises the threshold so the list stays closed; a tap to type lowers
        // it again.
        contractEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contractEdit.setThreshold(1);
            }
        });
        contractEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String label = (String) parent.getItemAtPosition(position);
                // If two items share code and name, the first one wins.
                for (PbStockSearchDataItem item : stocks) {
                    if (label.equals(item.code + " " + item.name)) {
                        PbCodeInfo code = new PbCodeInfo();
                        code.MarketID = item.market;
                        code.ContractID = item.code;
                        code.GroupOffset = item.groupOffset;
                        code.ContractName = item.name;
                        // The choice goes into the global current option, and loadCurrentOption
                        // then reloads the panel from it.
                        PbGlobalData.getInstance().setCurrentOption(code);
                        orderPanel.loadCurrentOption(viewHolder);
                        return;
                    }
                }
            }
        });
    }

    public Context getHostActivity() {
        return getActivity();
    }

    /**
     * Asks the trade server again for orders, deals, holdings and funds of the current account.
     */
    public void queryOrders() {
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        // All four requests carry this page's indices, and the data manager's handler is set to
        // this page's handler.
        PbJYDataManager.getInstance().Request_DRWT(cid, primaryIndex, secondaryIndex);
        PbJYDataManager.getInstance().Request_DRCJ(cid, primaryIndex, secondaryIndex);
        PbJYDataManager.getInstance().Request_HoldStock(cid, primaryIndex, secondaryIndex, null, null);
        PbJYDataManager.getInstance().Request_Money(cid, primaryIndex, secondaryIndex);
        PbJYDataManager.getInstance().setHandler(handler);
    }

    /**
     * Called by the order panel once an order (or every part of a split order) has been sent.
     */
    public void onOrderSubmitted() {
        if (loadingDialog == null) {
            // Built on the top activity and not cancellable, so it stays until a reply or onPause
            // dismisses it.
            loadingDialog = new Dialog(ActivityStack.getInstance().getTopActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    /**
     * Back to the no-contract state after the contract is dropped or an order cannot be sent.
     */
    public void resetOrderPanel() {
        viewHolder.resetOrderPage(null, pricePopup, recordList, trendLayout);
    }

    private void dismissLoadingDialog() {
        // isShowing avoids dismissing a dialog that is not on screen.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == viewHolder.getBuyButton()) {
            // '0' is buy and '1' is sell, as the close branch below shows.
            submit('0');
        } else if (v == viewHolder.getSellButton()) {
            submit('1');
        } else if (v == viewHolder.getCloseButton()) {
            // The close button closes the position shown: seqNo 1 is a long position (sell to
            // close), 2 a short one (buy to close). The transaction type is set back afterwards,
            // so later buy and sell orders keep the type chosen before.
            int previousCode = orderPanel.quotaCode;
            // isBusy picks close-today: isBusy true gives 203, so submit sets kpbzFlag '2'; false
            // gives 202 and '1'.
            orderPanel.quotaCode = orderPanel.isBusy ? 203 : 202;
            submit(orderPanel.seqNo == 2 ? '0' : '1');
            orderPanel.quotaCode = previousCode;
        } else if (v == viewHolder.getAddPriceButton() || v == viewHolder.getReducePriceButton()) {
            stepPrice(v == viewHolder.getAddPriceButton() ? 1 : -1);
        } else if (v == viewHolder.getAddQuantityButton() || v == viewHolder.getReduceQuantityButton()) {
            EditText quantityEdit = viewHolder.getQuantityEdit();
            int count = PbSTD.StringToInt(quantityEdit.getText().toString());
            // Steps by the panel's default order count and never goes below zero, e.g. "1" with a
            // step of 2 reduced gives -1, shown as 0.
            count += (v == viewHolder.getAddQuantityButton()) ? orderPanel.defaultOrderCount : -orderPanel.defaultOrderCount;
            quantityEdit.setText(String.valueOf(Math.max(count, 0)));
        } else if (v == viewHolder.getPriceEdit()) {
            showPriceKeyboard();
        } else if (v == viewHolder.getRefreshButton()) {
            queryOrders();
        } else {
            // Any other clicked view is treated as a price-keyboard key.
            onPriceKey(v);
        }
    }

    /**
     * Sends one order in the given direction; the open/close flag follows the transaction type
     * (201 open, 202 close, 203 close today).
     */
    private void submit(char direction) {
        // Without a loaded contract, no order is built.
        if (orderPanel.currentStock == null) {
            Toast.makeText(getActivity(), "请先选择合约", Toast.LENGTH_SHORT).show();
            return;
        }
        String price = viewHolder.getOrderPrice(direction, direction == '0');
        String quantity = viewHolder.getQuantityEdit().getText().toString();
        // Modes up to 4, including -1 (manual) and 0–2 (quote prices), need a positive price;
        // higher modes skip this check.
        if (orderPanel.orderMode <= 4 && (price.isEmpty() || PbSTD.StringToValue(price) <= 0)) {
            Toast.makeText(getActivity(), "请输入委托价格", Toast.LENGTH_SHORT).show();
            return;
        }
        if (PbSTD.StringToInt(quantity) <= 0) {
            Toast.makeText(getActivity(), "请输入委托数量", Toast.LENGTH_SHORT).show();
            return;
        }
        orderPanel.mmlbFlag = direction;
        // Maps the transaction type to the flag: 203 gives '2', 202 gives '1', anything else (201)
        // gives '0'.
        orderPanel.kpbzFlag = orderPanel.quotaCode == 203 ? '2' : (orderPanel.quotaCode == 202 ? '1' : '0');
        orderPanel.wtPrice = price;
        // The page is passed so the panel can call onOrderSubmitted or resetOrderPanel.
        orderPanel.submitOrder(true, viewHolder, this);
    }

    private void stepPrice(int steps) {
        EditText priceEdit = viewHolder.getPriceEdit();
        // Example: "10.0" with minPrice 0.2 and steps -1 gives 9.8, shown as "9.80" when
        // priceDecimals is 2; results below zero become 0.
        float price = PbSTD.StringToValue(priceEdit.getText().toString()) + steps * orderPanel.minPrice;
        if (price < 0) {
            price = 0;
        }
        priceEdit.setText(String.format("%." + orderPanel.priceDecimals + "f", price));
        // A stepped price counts as manual, so the quote mode and 超价 are dropped.
        orderPanel.orderMode = -1;
        orderPanel.isChaoyiMode = false;
    }

    private void showPriceKeyboard() {
        // 市价 lists the market order types of the contract's market (ConditionOrderPopup's tables)
        ArrayList<String> modes = orderPanel.currentStock == null ? null : orderPanel.getOrderTypeList(orderPanel.currentStock.MarketID);
        if (pricePopup == null) {
            // The popup and its item listener are made once; later taps only update its input
            // field and type list.
            pricePopup = new PriceKeyboardPopup(getActivity(), false, this, viewHolder.getPriceEdit(), false, modes);
            pricePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    orderPanel.isChaoyiMode = false;
                    // position indexes the market order type list, and its name sets the price
                    // field.
                    orderPanel.updatePriceField(orderPanel.getOrderTypeName(position), viewHolder.getPriceEdit(), pricePopup, viewHolder);
                    pricePopup.notifyPriceSelected(position);
                    viewHolder.refreshTradeButtons(false);
                    pricePopup.dismiss();
                }
            });
        } else {
            pricePopup.setInputText(viewHolder.getPriceEdit());
            pricePopup.setPriceList(modes);
        }
        pricePopup.refreshButtons();
        // Anchored at the bottom centre of the fragment's root view.
        pricePopup.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Keys of the price keyboard: digits and point append, delete drops the last character, the
     * three quote keys pick a price mode, 超价 moves that price a tick past it, FOK and FAK mark the
     * order immediate (one excludes the other), done closes the keyboard.
     */
    private void onPriceKey(View v) {
        EditText priceEdit = viewHolder.getPriceEdit();
        String text = priceEdit.getText().toString();
        switch (v.getId()) {
            case R.id.btn_price_wc:
                pricePopup.dismiss();
                return;
            case R.id.pb_key_sj:
                pricePopup.setMode(111);
                pricePopup.refreshButtons();
                return;
            case R.id.pb_key_xj:
                pricePopup.setMode(110);
                pricePopup.resetStyles();
                return;
            case R.id.btn_price_del:
                // Delete on empty text does nothing.
                if (text.length() > 0) {
                    setManualPrice(text.substring(0, text.length() - 1));
                }
                return;
            case R.id.btn_price_duishoujia:
                applyPriceMode(0);
                return;
            case R.id.btn_price_zuixinjia:
                applyPriceMode(1);
                return;
            case R.id.btn_price_guadanjia:
                applyPriceMode(2);
                return;
            case R.id.btn_price_chaojia:
                // 超价 only works once one of the three quote prices (modes 0–2) is chosen;
                // setManualPrice turns it off again.
                if (pricePopup.isLimitUpEnabled() && orderPanel.orderMode >= 0 && orderPanel.orderMode <= 2) {
                    orderPanel.isChaoyiMode = true;
                    orderPanel.updatePriceField(ConditionOrderPopup.marketOrderLabels[orderPanel.orderMode], viewHolder.getPriceEdit(), pricePopup, viewHolder);
                    viewHolder.refreshTradeButtons(false);
                }
                return;
            case R.id.pb_key_fok:
                // FOK and FAK each turn the other off, so at most one of isStepMode and
                // isDefaultStep is true.
                orderPanel.isStepMode = !orderPanel.isStepMode;
                orderPanel.isDefaultStep = false;
                viewHolder.setFakState(false, pricePopup);
                viewHolder.setFokState(orderPanel.isStepMode, pricePopup);
                return;
            case R.id.pb_key_fak:
                orderPanel.isDefaultStep = !orderPanel.isDefaultStep;
                orderPanel.isStepMode = false;
                viewHolder.setFokState(false, pricePopup);
                viewHolder.setFakState(orderPanel.isDefaultStep, pricePopup);
                return;
            case R.id.btn_price_point:
                // A point is accepted only in manual mode and only once.
                if (orderPanel.orderMode == -1 && !text.contains(".")) {
                    setManualPrice(text + ".");
                }
                return;
            default:
                if (v instanceof TextView && v.getId() != View.NO_ID) {
                    String key = ((TextView) v).getText().toString();
                    if (key.length() == 1 && Character.isDigit(key.charAt(0))) {
                        // In manual mode the digit is appended; in a quote mode it starts a new
                        // price, e.g. mode 1 showing "3500" and key "7" gives "7".
                        setManualPrice((orderPanel.orderMode == -1 ? text : "") + key);
                    }
                }
        }
    }

    private void setManualPrice(String price) {
        // Any typed price returns to manual mode (-1) and disables 超价.
        orderPanel.orderMode = -1;
        orderPanel.isChaoyiMode = false;
        pricePopup.setLimitUpEnabled(false);
        viewHolder.getPriceEdit().setText(price);
        viewHolder.refreshTradeButtons(false);
    }

    private void applyPriceMode(int mode) {
        orderPanel.orderMode = mode;
        orderPanel.isChaoyiMode = false;
        pricePopup.setLimitUpEnabled(true); // 超价 goes past one of the three quote prices
        orderPanel.updatePriceField(ConditionOrderPopup.marketOrderLabels[mode], viewHolder.getPriceEdit(), pricePopup, viewHolder);
        viewHolder.refreshTradeButtons(false);
    }

    /**
     * Bottom tabs: 0 positions, 1 cancellable orders, 2 all orders, 3 deals are the trade pages
     * nested in the container; 4 self-selected, 5 ticks and 6 trend are views.
     */
    @Override
    public void onIndex(int index) {
        switch (index) {
            case 0:
                // Each tab switch builds a new fragment; tabs 1 and 2 both use OrderPage.
                showChildPage(new OptionListPage());
                break;
            case 1:
            case 2:
                showChildPage(new OrderPage());
                break;
            case 3:
                showChildPage(new TradeMatchPage());
                break;
            case 4:
                // Views are built once and kept; each visit reloads their data.
                if (selfStockList == null) {
                    selfStockList = new SelfStockListView(getActivity(), handler);
                }
                selfStockList.refresh();
                showView(selfStockList);
                break;
            case 5:
                if (recordList == null) {
                    recordList = new TradeRecordListView(getActivity(), true);
                }
                recordList.setRecords(orderPanel.cjRecords);
                showView(recordList);
                break;
            case 6:
                if (trendLayout == null) {
                    trendLayout = new TrendDetailLayout(getActivity(), false, false, true, false);
                }
                trendLayout.setStockRecords(orderPanel.currentStock, null);
                showView(trendLayout);
                // The trend is requested after the view is in place, so the reply has somewhere to
                // draw.
                orderPanel.requestTrend();
                break;
            default:
                break;
        }
    }

    private void showChildPage(Fragment page) {
        childPage = page;
        // replace drops the previous child fragment; the commit runs later, not at once.
        getChildFragmentManager().beginTransaction().replace(viewHolder.getFragmentContainerId(), page).commitAllowingStateLoss();
    }

    private void showView(View view) {
        if (childPage != null) {
            // Removed with commitNow so the container is free before the plain view is put in.
            getChildFragmentManager().beginTransaction().remove(childPage).commitNowAllowingStateLoss();
            childPage = null;
        }
        viewHolder.setFragmentView(view);
    }

    @Override
    public void onSubmitBundle(Bundle data, JSONObject result, int wParam, int subID, int errCode, int dataLen, int responseID) {
    }

    /**
     * Trade replies: order (6021) and cancel (6022) results, holdings (6014), funds (6012).
     */
    @Override
    public void onQuery(JSONObject result, int wParam, int subID, int errCode, int dataLen, int responseID) {
        super.onQuery(result, wParam, subID, errCode, dataLen, responseID);
        // A quote reply goes to onModify and skips the trade handling.
        if (wParam == 90000) {
            // the quote subscription's reply carries the contract's quote as a push does
            onModify(result, wParam, subID, errCode, dataLen, responseID);
            return;
        }
        PbTradeData tradeData = getTradeData();
        // With no trade data, trade replies are ignored.
        if (tradeData == null) {
            return;
        }
        if (errCode == 6021 || errCode == 6022) {
            dismissLoadingDialog();
            String msg;
            // A negative "1" shows the server text "2"; otherwise a cancel shows a fixed text and
            // an order shows "65" of the first data row, blank if there are no rows.
            if (result != null && PbSTD.StringToInt(result.getAsString("1")) < 0) {
                msg = result.getAsString("2");
            } else if (errCode == 6022) {
                msg = "撤单请求已发送成功";
            } else {
                JSONArray rows = result == null ? null : (JSONArray) result.get("data");
                String orderNo = rows != null && rows.size() > 0 ? ((JSONObject) rows.get(0)).getAsString("65") : "";
                msg = String.format("委托编号：%s", orderNo);
            }
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            // After either result the lists are asked for again, so the new or removed order
            // shows.
            queryOrders();
        } else if (errCode == 6014) {
            // The holdings are copied into the panel before the buttons redraw, because they may
            // depend on them.
            orderPanel.holdStock = tradeData.GetHoldStock();
            viewHolder.refreshTradeButtons(false);
        } else if (errCode == 6012) {
            orderPanel.refreshMoney();
            viewHolder.refreshZJValues();
        }
    }

    /**
     * Quote pushes (module 90000) refresh the current contract's record and the price texts.
     */
    @Override
    public void onModify(JSONObject result, int wParam, int subID, int errCode, int dataLen, int responseID) {
        super.onModify(result, wParam, subID, errCode, dataLen, responseID);
        PbCodeInfo code = PbGlobalData.getInstance().getCurrentOption();
        // The quote is loaded only when a contract is both globally current and loaded in the
        // panel.
        if (wParam == 90000 && code != null && orderPanel.currentStock != null) {
            PbStockRecord record = new PbStockRecord();
            // The record is replaced only when loadQuote succeeds; otherwise the old quote stays.
            if (orderPanel.loadQuote(record, code, false)) {
                orderPanel.currentStock = record;
                viewHolder.refreshStockInfo(true, "", true, pricePopup);
            }
        }
    }

    /**
     * The cancel button of an order row (message 100012, the row of the order list in arg1) asks
     * for confirmation, then withdraws that order; the reply 6022 is told in onQuery.
     */
    @Override
    public void onSubmitMessage(Message msg, JSONObject result, int wParam, int subID, int errCode, int dataLen, int responseID) {
        PbTradeData tradeData = getTradeData();
        JSONArray rows = tradeData == null ? null : (JSONArray) tradeData.GetDRWT().get("data");
        // Other messages, missing order data or a row index past the end are ignored.
        if (msg.what != 100012 || rows == null || msg.arg1 >= rows.size()) {
            return;
        }
        final JSONObject row = (JSONObject) rows.get(msg.arg1);
        // The confirmation shows fields 64 and 63 of the row, then price "129" and quantity "130";
        // the withdrawal uses order number "65".
        new AlertDialogBuilder(getActivity()).builder().setTitle("撤单确认")
                .setMsg(String.format("%s %s\n价格：%s\n数量：%s", row.getAsString("64"), row.getAsString("63"), row.getAsString("129"), row.getAsString("130")))
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderPanel.withdrawOrder(new PbTradeLocalRecord(), row.getAsString("65"));
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    @Override
    public void onVisibilityChanged(boolean hidden) {
        super.onVisibilityChanged(hidden);
        // Becoming visible reloads the current contract and asks for the lists again; hiding does
        // nothing more.
        if (!hidden) {
            orderPanel.loadCurrentOption(viewHolder);
            queryOrders();
        }
    }

    @Override
    public void onPause() {
        // Dismissed first, so a loading dialog does not stay open while the page is paused.
        dismissLoadingDialog();
        super.onPause();
    }
}
