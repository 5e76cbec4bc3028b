/*
 * Builds an order entry page. A code that is passed in or typed is matched against the search code
 * table, and its quote record is loaded and subscribed. The price is prefilled from the quote, and
 * then the maximum quantity is requested. All trade and quote replies arrive at messageHandler,
 * which tells them apart by function number and by the request numbers kept in orderRequestId and
 * maxAmountRequestId. Subclasses change direction, isBuyMode, the function ids and the visible
 * groups through hooks that createView calls. The bottom container shows the five view, the
 * positions or today's orders, each built on first use and then reused.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.PbZqTrendFiveView;
import com.galrero.pbmobile.customui.PositionListView;
import com.galrero.pbmobile.customui.TodayEntrustListView;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * 证券买入页（卖出、融资融券与现货下单页继承它）：代码、价格、数量、可买数量，确认后委托；
 * 下方切换五档、持仓、可撤和当日委托
 */
public class PbGpOrderFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * '0' buy, '1' sell; it is sent as the order's buy/sell flag.
     */
    protected char direction = '0';
    /**
     * Chooses which quote field quotePrice reads, the confirm dialog title and the "可买/可卖" label.
     */
    protected boolean isBuyMode = true;
    protected TextView mtradeBuy;
    protected View rootView;
    protected RadioGroup buyChooseGroup;
    protected RadioGroup sellChooseGroup;
    /**
     * initPage copies this into primaryIndex, which tags every trade request and the quote
     * subscription.
     */
    protected int submitFunctionId;
    protected int cancelFunctionId;

    /**
     * '1' for a credit (margin) order chosen in the margin groups, '0' otherwise.
     */
    private char creditFlag = '0';
    private EditText codeEdit;
    private TextView nameText;
    private EditText priceEdit;
    private EditText amountEdit;
    private TextView maxAmountText;
    private FrameLayout panelContainer;
    private PbZqTrendFiveView fiveView;
    private PositionListView positionList;
    private TodayEntrustListView cancelList;
    /**
     * Null until a code is loaded. confirmOrder, queryMaxAmount and the quote path of
     * messageHandler all check it first.
     */
    private PbStockRecord currentStock;
    private Dialog loadingDialog;
    /**
     * -1 until an order is sent; replies are matched against the stored request number.
     */
    private int orderRequestId = -1;
    private int maxAmountRequestId = -1;

    @Override
    public View createView() {
        rootView = hostActivity.getLayoutInflater().inflate(R.layout.pb_jy_zq_order_frag, null);
        codeEdit = (EditText) rootView.findViewById(R.id.pb_zq_xd_code);
        nameText = (TextView) rootView.findViewById(R.id.pb_zq_xd_name);
        priceEdit = (EditText) rootView.findViewById(R.id.pb_zq_xd_price);
        amountEdit = (EditText) rootView.findViewById(R.id.pb_zq_xd_amount);
        maxAmountText = (TextView) rootView.findViewById(R.id.pb_zq_xd_max_amount);
        mtradeBuy = (TextView) rootView.findViewById(R.id.pb_zq_xd_trade_btn);
        panelContainer = (FrameLayout) rootView.findViewById(R.id.pb_zq_xd_panel_container);
        mtradeBuy.setOnClickListener(this);
        rootView.findViewById(R.id.pb_zq_xd_price_minus).setOnClickListener(this);
        rootView.findViewById(R.id.pb_zq_xd_price_plus).setOnClickListener(this);
        rootView.findViewById(R.id.pb_zq_xd_amount_minus).setOnClickListener(this);
        rootView.findViewById(R.id.pb_zq_xd_amount_plus).setOnClickListener(this);
        ((RadioGroup) rootView.findViewById(R.id.pb_zq_xd_panel_choose)).setOnCheckedChangeListener(this);
        // A typed code is looked up once it is complete: six characters for the stock exchanges, or
        // a whole code of the tradable list (spot codes are shorter).
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // loadStock sets currentStock before it writes the code back into this box. That
                // write fires the watcher again, and the equality check stops it from loading the
                // same code a second time.
                if ((s.length() == 6 || isTradableCode(s.toString())) && (currentStock == null || !s.toString().equals(currentStock.ContractID))) {
                    selectCode(s.toString());
                }
            }
        });

        // The function ids are set first. applySellStyle may then claim the groups, and the buy
        // layout is applied only if it left buyChooseGroup unset.
        setTradeFunctionIds();
        applySellStyle();
        if (buyChooseGroup == null) {
            applyBuyStyle();
        }
        // Replies from requests tagged with this page's ids reach messageHandler through the base
        // class handler field.
        handler = messageHandler;
        return rootView;
    }

    /**
     * Buy page: the margin buy choice shows only for margin accounts.
     */
    private void applyBuyStyle() {
        buyChooseGroup = (RadioGroup) rootView.findViewById(R.id.pb_zq_xd_rzrq_buy_viewchoose);
        sellChooseGroup = (RadioGroup) rootView.findViewById(R.id.pb_zq_xd_rzrq_sell_viewchoose);
        // The buy page never shows the sell group.
        sellChooseGroup.setVisibility(View.GONE);
        if (isMarginEnabled()) {
            buyChooseGroup.setVisibility(View.VISIBLE);
            buyChooseGroup.setOnCheckedChangeListener(this);
        } else {
            buyChooseGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses that sell turn the page to the sell side here; the buy page keeps its defaults.
     */
    protected void applySellStyle() {
    }

    /**
     * Hook for subclasses, which replace all three ids with their own.
     */
    protected void setTradeFunctionIds() {
        submitFunctionId = 802101;
        cancelFunctionId = 802101;
        uiId = 802101;
    }

    protected boolean isMarginEnabled() {
        return PbJYDataManager.getInstance().getCurrentUser() != null
                && "5".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType());
    }

    @Override
    public void initPage() {
        // The indexes are set before loadStock, because its subscription and max quantity request
        // carry them.
        primaryIndex = submitFunctionId;
        secondaryIndex = cancelFunctionId;
        Bundle bundle = getArguments();
        PbCodeInfo code = PbGlobalData.getInstance().getCurrentOption();
        // Arguments replace the global current option only when they give both a code and a
        // non-zero market.
        if (bundle != null && bundle.getString("STOCK_CODE") != null && bundle.getShort("STOCK_MARKET") != 0) {
            code = new PbCodeInfo();
            code.MarketID = bundle.getShort("STOCK_MARKET");
            code.ContractID = bundle.getString("STOCK_CODE");
        }
        if (code != null) {
            loadStock(code.MarketID, code.ContractID);
        }
        showPanel(R.id.pb_zq_panel_five);
        queryTradeData();
        // The base class runs after this page has loaded its stock and requested its trade data.
        super.initPage();
    }

    /**
     * Matches case-insensitively and skips index entries, so an index code never counts as
     * complete.
     */
    private boolean isTradableCode(String code) {
        ArrayList<PbStockSearchDataItem> items = PbGlobalData.getInstance().getSearchCodeArray();
        if (items != null) {
            for (PbStockSearchDataItem item : items) {
                if (code.equalsIgnoreCase(item.code) && !MarketTypeUtil.isIndex(item.market, item.groupFlag)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same match as isTradableCode and loads the first hit. With no hit, it clears the
     * name and shows a toast.
     */
    private void selectCode(String code) {
        ArrayList<PbStockSearchDataItem> items = PbGlobalData.getInstance().getSearchCodeArray();
        if (items != null) {
            for (PbStockSearchDataItem item : items) {
                if (code.equalsIgnoreCase(item.code) && !MarketTypeUtil.isIndex(item.market, item.groupFlag)) {
                    loadStock(item.market, item.code);
                    // loadStock has just set currentStock, so it is not null here.
                    if (currentStock.ContractName == null || currentStock.ContractName.isEmpty()) {
                        // no quote yet: the name table's name until the first push
                        currentStock.ContractName = item.name;
                        nameText.setText(item.name);
                    }
                    return;
                }
            }
        }
        nameText.setText("");
        Toast.makeText(hostActivity, "未找到该代码", Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes the contract's quote record (or its name-table entry before any quote came in),
     * subscribes to its quotes and fills the name, the price and the maximum quantity.
     */
    private void loadStock(short market, String code) {
        PbStockRecord record = new PbStockRecord();
        // When the quote cache has no record, only market, code and VolUnit are filled, leaving
        // the name and prices empty until the first push.
        if (!PbHQDataManager.getInstance().getHQData_Other().getData(record, market, code, false)) {
            record.MarketID = market;
            record.ContractID = code;
            record.VolUnit = 1; // no quote yet: the five view divides volumes by it
        }
        currentStock = record;
        PbCodeInfo codeInfo = new PbCodeInfo();
        codeInfo.MarketID = market;
        codeInfo.ContractID = code;
        codeInfo.ContractName = record.ContractName;
        // Records the code as the global current option, which initPage reads the next time it
        // runs without arguments.
        PbGlobalData.getInstance().setCurrentOption(codeInfo);
        PbHQService hqService = (PbHQService) PbH5Utils.queryModule("PbModuleHQ");
        if (hqService != null) {
            // Builds the subscription body {"1":[{"2":market,"3":code}]} for this single contract.
            JSONObject item = new JSONObject();
            item.put("2", PbSTD.IntToString(market));
            item.put("3", code);
            JSONArray items = new JSONArray();
            items.add(item);
            JSONObject params = new JSONObject();
            params.put("1", items);
            hqService.HQSubscribe(primaryIndex, secondaryIndex, 0, params.toJSONString());
        }
        codeEdit.setText(code);
        nameText.setText(record.ContractName);
        // The price is written before queryMaxAmount, because that method reads priceEdit and
        // sends nothing while it is empty.
        priceEdit.setText(quotePrice());
        queryMaxAmount();
        if (fiveView != null) {
            fiveView.setStockRecord(currentStock);
        }
    }

    /**
     * The opposite side's best price (ask for a buy, bid for a sell), else the latest price.
     */
    private String quotePrice() {
        String price = QuoteFormatter.getFieldTextOf(currentStock, isBuyMode ? 73 : 72);
        // An empty text or one starting with "-" counts as no price and falls back to field 5. If
        // that one also starts with "-", the box is left empty.
        if (price.isEmpty() || price.startsWith("-")) {
            price = QuoteFormatter.getFieldTextOf(currentStock, 5);
        }
        return price.startsWith("-") ? "" : price;
    }

    /**
     * Returns without a request when there is no trade data, no stock or no price. Otherwise it
     * stores the request number so messageHandler can recognise the reply, and it passes the
     * current direction and creditFlag.
     */
    private void queryMaxAmount() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        String price = priceEdit.getText().toString();
        if (tradeData == null || currentStock == null || price.isEmpty()) {
            return;
        }
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(currentStock.MarketID, currentStock.GroupOffset);
        String tradeCode = tradeData.GetTradeCodeFromHQCode(currentStock.ContractID, currentStock.ExchContractID, currentStock.MarketID);
        maxAmountRequestId = PbJYDataManager.getInstance().Request_KMSL(-1, primaryIndex, secondaryIndex, tradeMarket, tradeCode,
                direction, '0', price, tradeData.GetGDZHFromMarket(tradeMarket), tradeData.GetXWHFromMarket(tradeMarket), 0, '0', '\0', creditFlag, '\0', null);
    }

    /**
     * Requests holdings, today's orders and money, then points the data manager's handler at this
     * page.
     */
    private void queryTradeData() {
        PbJYDataManager.getInstance().Request_HoldStock(-1, primaryIndex, secondaryIndex, null, null);
        PbJYDataManager.getInstance().Request_DRWT(-1, primaryIndex, secondaryIndex);
        PbJYDataManager.getInstance().Request_Money(-1, primaryIndex, secondaryIndex);
        PbJYDataManager.getInstance().setHandler(messageHandler);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pb_zq_xd_trade_btn) {
            confirmOrder();
        } else if (id == R.id.pb_zq_xd_price_minus || id == R.id.pb_zq_xd_price_plus) {
            // The step is one unit of the last price digit. With PriceDecimal 3 it is 0.001, and
            // with no decimals known it is 0.01 at 2 decimals, so "10.00" plus gives "10.01". The
            // result never goes below 0.
            float step = currentStock == null || currentStock.PriceDecimal <= 0 ? 0.01f : (float) Math.pow(10, -currentStock.PriceDecimal);
            float price = PbSTD.StringToValue(priceEdit.getText().toString()) + (id == R.id.pb_zq_xd_price_plus ? step : -step);
            int decimals = currentStock == null || currentStock.PriceDecimal <= 0 ? 2 : currentStock.PriceDecimal;
            priceEdit.setText(String.format("%." + decimals + "f", Math.max(price, 0)));
        } else if (id == R.id.pb_zq_xd_amount_minus || id == R.id.pb_zq_xd_amount_plus) {
            // Stocks trade in lots of 100.
            int amount = PbSTD.StringToInt(amountEdit.getText().toString()) + (id == R.id.pb_zq_xd_amount_plus ? 100 : -100);
            // The quantity is clamped at 0, so 50 minus gives 0. It is not rounded to a lot, so
            // 150 plus gives 250.
            amountEdit.setText(String.valueOf(Math.max(amount, 0)));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A margin group choice sets creditFlag and asks for the maximum quantity again under the
        // new flag. Any other group is the panel chooser.
        if (group == buyChooseGroup || group == sellChooseGroup) {
            creditFlag = (checkedId == R.id.pb_zq_rzrq_buy_credit || checkedId == R.id.pb_zq_rzrq_sell_credit) ? '1' : '0';
            queryMaxAmount();
        } else {
            showPanel(checkedId);
        }
    }

    /**
     * Both the cancel and today choices show the same cancelList. Any unknown id falls back to the
     * five view. The old panel is removed before the new one is added, so only one panel is ever
     * shown.
     */
    private void showPanel(int checkedId) {
        View panel;
        if (checkedId == R.id.pb_zq_panel_position) {
            if (positionList == null) {
                positionList = new PositionListView(hostActivity, messageHandler);
            }
            positionList.setData(PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock());
            panel = positionList;
        } else if (checkedId == R.id.pb_zq_panel_cancel || checkedId == R.id.pb_zq_panel_today) {
            if (cancelList == null) {
                cancelList = new TodayEntrustListView(hostActivity, messageHandler);
            }
            cancelList.refresh();
            panel = cancelList;
        } else {
            if (fiveView == null) {
                fiveView = new PbZqTrendFiveView(hostActivity, messageHandler);
            }
            fiveView.setStockRecord(currentStock);
            panel = fiveView;
        }
        panelContainer.removeAllViews();
        panelContainer.addView(panel);
    }

    /**
     * An empty price or quantity is refused; otherwise the order is shown for confirmation.
     */
    private void confirmOrder() {
        // The checks run in order: stock, then price, then quantity. Only the first failure is
        // reported.
        final String price = priceEdit.getText().toString();
        final String amount = amountEdit.getText().toString();
        if (currentStock == null) {
            Toast.makeText(hostActivity, "请输入证券代码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (price.isEmpty() || PbSTD.StringToValue(price) <= 0) {
            Toast.makeText(hostActivity, "请输入委托价格", Toast.LENGTH_SHORT).show();
            return;
        }
        if (PbSTD.StringToInt(amount) <= 0) {
            Toast.makeText(hostActivity, "请输入委托数量", Toast.LENGTH_SHORT).show();
            return;
        }
        // For example: "name 600000\n价格：10.01\n数量：200".
        String message = String.format("%s %s\n价格：%s\n数量：%s", currentStock.ContractName, currentStock.ContractID, price, amount);
        new AlertDialogBuilder(hostActivity).builder().setTitle(isBuyMode ? "买入确认" : "卖出确认").setMsg(message)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the price and amount captured when the dialog opened, even if the
                        // boxes change while it is shown.
                        submitOrder(price, amount);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * 撤单: the order whose cancel button was tapped in today's orders (message 100011), after a confirm.
     */
    private void cancelOrder(int position) {
        JSONArray rows = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        // No rows, or a position past the end, does nothing.
        if (rows == null || position >= rows.size()) {
            return;
        }
        final JSONObject o = (JSONObject) rows.get(position);
        String message = String.format("委托编号：%s\n%s %s\n价格：%s", o.getAsString("65"), o.getAsString("64"), o.getAsString("63"), o.getAsString("129"));
        new AlertDialogBuilder(hostActivity).builder().setTitle("撤单确认").setMsg(message)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cancel request is built from fields of the chosen row, and its reply
                        // arrives in messageHandler.
                        PbJYDataManager.getInstance().Request_WTCD(-1, primaryIndex, secondaryIndex, o.getAsString("65"), o.getAsString("160"),
                                o.getAsString("52"), o.getAsString("54"), o.getAsString("63"), o.getAsString("161"), o.getAsString("162"), null);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    private void submitOrder(String price, String amount) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(currentStock.MarketID, currentStock.GroupOffset);
        String tradeCode = tradeData.GetTradeCodeFromHQCode(currentStock.ContractID, currentStock.ExchContractID, currentStock.MarketID);
        // The request number is kept so the handler can match the reply and close the loading
        // dialog.
        orderRequestId = PbJYDataManager.getInstance().Request_WT(tradeData.cid, primaryIndex, secondaryIndex, tradeMarket, tradeCode,
                direction, direction, amount, price, tradeData.GetGDZHFromMarket(tradeMarket), tradeData.GetXWHFromMarket(tradeMarket),
                0, '0', '\0', creditFlag, '\0', '\0', null);
        // The dialog cannot be cancelled by the user and closes only through dismissLoadingDialog.
        showLoadingDialog();
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            // Built once on the top activity and reused for later orders.
            loadingDialog = new Dialog(ActivityStack.getInstance().getTopActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResumePage() {
        // Only a visible page takes over the data manager's handler.
        if (!isHidden()) {
            PbJYDataManager.getInstance().setHandler(messageHandler);
        }
    }

    @Override
    public void onVisibilityChanged(boolean hidden) {
        // On becoming visible, the page takes the handler back and refreshes holdings, orders and
        // money.
        if (!hidden) {
            PbJYDataManager.getInstance().setHandler(messageHandler);
            queryTradeData();
        }
    }

    /**
     * Trade replies (order result, holdings, orders, maximum quantity), the quote subscription's reply and quote pushes.
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 100011 is handled before the data checks, because only arg1, the row
            // position, is used.
            if (msg.what == 100011) {
                cancelOrder(msg.arg1);
                return;
            }
            Bundle data = msg.getData();
            if (data == null || !preHandleMessage(msg)) {
                return;
            }
            int moduleId = data.getInt("moduleId");
            int requestNo = data.getInt("requestNO");
            int functionNo = data.getInt("functionNO");
            JSONObject jData = (JSONObject) data.getSerializable("jData");
            // Quote replies and pushes for module 90000 reload currentStock from the quote cache.
            // The price is filled only while the box is empty, so a price the user typed is never
            // overwritten.
            if ((msg.what == 1002 || msg.what == 1000) && moduleId == 90000 && currentStock != null) {
                PbStockRecord record = new PbStockRecord();
                if (PbHQDataManager.getInstance().getHQData_Other().getData(record, currentStock.MarketID, currentStock.ContractID, false)) {
                    currentStock = record;
                    nameText.setText(record.ContractName);
                    if (priceEdit.getText().length() == 0) {
                        priceEdit.setText(quotePrice());
                        queryMaxAmount();
                    }
                    if (fiveView != null) {
                        fiveView.setStockRecord(currentStock);
                    }
                }
                return;
            }
            // Every remaining case handles only a 1000 message that carries jData.
            if (msg.what != 1000 || jData == null) {
                return;
            }
            if (requestNo == orderRequestId && functionNo == 6021) {
                PbGpOrderFragment.this.dismissLoadingDialog();
                // A negative "1" means the order failed, and the dialog shows text "2". Otherwise
                // the toast shows field "65" of the first data row, or an empty number when there
                // are no rows.
                if (PbSTD.StringToInt(jData.getAsString("1")) < 0) {
                    new AlertDialogBuilder(hostActivity).builder().setTitle("委托").setMsg(jData.getAsString("2"))
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                } else {
                    JSONArray rows = (JSONArray) jData.get("data");
                    String orderNo = rows != null && rows.size() > 0 ? ((JSONObject) rows.get(0)).getAsString("65") : "";
                    Toast.makeText(hostActivity, String.format("委托编号：%s", orderNo), Toast.LENGTH_SHORT).show();
                    queryTradeData();
                }
            } else if (requestNo == maxAmountRequestId) {
                // Shows field "250" of the first row. An empty reply leaves the old label
                // unchanged.
                JSONArray rows = (JSONArray) jData.get("data");
                if (rows != null && rows.size() > 0) {
                    String count = ((JSONObject) rows.get(0)).getAsString("250");
                    maxAmountText.setText((isBuyMode ? "可买：" : "可卖：") + count);
                }
            } else if (functionNo == 6022) {
                // Shows the reply's text "2" and refreshes the trade data.
                Toast.makeText(hostActivity, jData.getAsString("2"), Toast.LENGTH_SHORT).show();
                queryTradeData();
            } else if (functionNo == 6014 && positionList != null) {
                // Refreshes positions only if that panel has been built.
                positionList.setData(PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock());
            } else if (functionNo == 6019) {
                if (cancelList != null) {
                    // Refreshes today's orders only if that list has been built.
                    cancelList.refresh();
                }
            }
        }
    };
}
