/*
 * Runs a quick-order dialog for one contract. It shows the latest, bid and ask prices and the long
 * and short holdings, lets the user pick a price type or type a price on a custom keypad, and
 * sends open or close orders through PbJYDataManager. Per-market defaults are read from
 * preferences into static maps shared by all instances: split size, quantity, price mode,
 * over-price flag and auto-cancel countdown. A typical caller sets the trade data, market type and
 * stock record, then calls a show method, which builds the views and registers messageHandler.
 * Order buttons lead to a confirmation AlertDialogBuilder whose confirm button calls
 * submitByMarket or submitRecords, and replies come back to messageHandler, which matches them by
 * the request numbers kept in requestIds and the id lists.
 */
package com.galrero.pbmobile.customui;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.EntrustNum;
import com.galrero.pbmobile.trade.PriceKeyboard;
import com.galrero.pbmobile.trade.quick.OrderRetryManager;
import com.galrero.pbmobile.trade.quick.PbTradeLoginActivity;
import com.galrero.pbmobile.trade.quick.QuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.OrderFlags;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * Implements OnClickListener itself, so one onClick serves all nine dialog buttons that
 * showTradeDialog registers; the price keypad has its own listener further down.
 */
public class StockOrderDialog implements View.OnClickListener
{
	/**
	 * Labels written into the price box for the four quote-based price types. Entry i pairs with
	 * priceTypeCodes[i], and setOrderPrice relies on that pairing to turn a label back into a
	 * code.
	 */
	private static final String[] priceTypeNames = {"对手价","最新价","挂单价","涨停价"};
	/**
	 * Codes stored in priceTypeIndex for those labels. getOrderPriceText also handles codes from 4
	 * to 19, which none of these labels map to.
	 */
	private static final int[] priceTypeCodes = {0,1,2,3};
	/**
	 * The three legs that splitRecords or closeRecords build from one order: close-today (mKPBZ
	 * '2'), close (mKPBZ '1') and open. confirmRecords reads their mWTSL to decide which legs to
	 * show and send.
	 */
	public PbTradeLocalRecord closeRecord;
	public PbTradeLocalRecord closeTodayRecord;
	public PbTradeLocalRecord openRecord;
	/**
	 * Request numbers that messageHandler treats as split-order replies. A number is removed when
	 * its 6021 reply arrives, and the split submit paths clear the list before sending chunks.
	 */
	public ArrayList<Integer> splitRequestIds;
	/**
	 * Further order request numbers whose 6021 replies take the same branch as requestIds[1]. A
	 * matched number is removed once its reply is handled.
	 */
	public ArrayList<Integer> queuedRequestIds;
	/**
	 * Static maps keyed by market key strings ("8", "7", "6", "10"), shared by every instance and
	 * refilled from preferences on each construction. A key is put only when PbGlobalData reports
	 * trade support for that market, so a lookup can return null.
	 */
	private static HashMap<String,Integer> defaultSplitCounts;
	private static HashMap<String,Integer> defaultQuantities;
	private static HashMap<String,Integer> defaultModes;
	private static HashMap<String,Boolean> defaultOverPriceFlags;
	private static HashMap<String,Integer> autoCancelTimes;
	private Context context;
	/**
	 * Both ids start at 802400 and are passed as the module ids of every order request.
	 * setModuleIds changes them together, and OrderRetryManager receives the same pair.
	 */
	private int primaryRequestId;
	private int secondaryRequestId;
	/**
	 * Gates writes to the dialog's views. While it is false, setStockRecord and setBuy only store
	 * values, so they can run before showTradeDialog has built the views.
	 */
	private boolean uiRefresh = true;
	private PbTradeData tradeData = null;
	private PbStockRecord stockRecord = null;
	/**
	 * Slot 1 holds the last single-order request number and is set to -1 once its reply is
	 * handled; slot 2 holds the hold-stock query number. Slots 0 and 3 are not written in this
	 * class.
	 */
	private int [] requestIds;
	private Dialog dialog;
	private Display display;
	private PriceKeyboard keypad;
	/**
	 * Direction for the main submit button and for the default-driven paths: true means buy open
	 * (100), false means sell open (101).
	 */
	private boolean buy = true;
	/**
	 * Toggled by the keypad's FOK key. It changes the confirmation text, the character from
	 * getPriceTypeCode and the execution flags of submitSingleOrder.
	 */
	private boolean fok = false;
	private boolean autoCloseFlag = false;
	private String shareholderCode;
	private String seatCode;
	private String stockCode;
	/**
	 * Quantity and price text of the order being confirmed. The submit methods read these fields
	 * when the confirm button is pressed, so a box edited after the confirmation opens does not
	 * change what is sent.
	 */
	private String orderQty;
	private String orderPrice;
	/**
	 * Tick size and decimal places used when stepping a price. loadContractMultiplier resets the
	 * step to 0.0001 and then takes it from the contract's step row, and setStockRecord takes the
	 * decimals from PriceDecimal.
	 */
	private float priceStep = 0.0001f;
	private int priceDecimals = 4;
	private int quantityStep = 1;
	/**
	 * Read from the step list by loadContractMultiplier and multiplied by the quantity for the
	 * amount shown on sell-open confirmations. For example, multiplier 10 and quantity 3 give
	 * "30.00". It stays 0 when no row matches.
	 */
	private float contractMultiplier;
	/**
	 * Flags sent as mKPBZ and mMMLB. buySellFlag is '0' for buy and '1' for sell; orderFlagCode is
	 * '0' for open and '1' for close, and close-today legs use '2'.
	 */
	private char orderFlagCode;
	private char buySellFlag;
	private boolean enabled = false;
	/**
	 * Also chooses the submit route in submitByMarket and the contract ID shown on confirmations,
	 * and showQuickLogin passes it as the login type.
	 */
	private String marketType;  //保存一下当前选择的行情中的市场类型 买入对话框中会使用
	/**
	 * Hold table that splitRecords and closeRecords read. Its rows are taken from a "data" array,
	 * and the direct paths replace the whole table just before splitting.
	 */
	private JSONObject holdData;
	private JSONObject holdStockData;
	private PbUIListener uiListener;
	private EditText priceEdit;
	private EditText quantityEdit;
	private TextView latestPriceText;
	private TextView bidPriceText;
	private TextView askPriceText;
	private TextView longQtyText;
	private TextView shortQtyText;
	private TextView longCostText;
	private TextView shortCostText;
	private Button submitButton;
	private Button sellCloseButton;
	private Button buyCloseButton;
	private ImageView closeButton;
	private ImageView refreshButton;
	private ImageView minusButton;
	private ImageView plusButton;
	private ImageView priceUpButton;
	private ImageView priceDownButton;
	private ImageView fokIcon;
	/**
	 * Code of the selected quote-based price type, or -1 when the box holds a literal price that
	 * was typed or stepped. With -1, getOrderPriceText returns the box text unchanged.
	 */
	private int priceTypeIndex;


	private DialogInterface.OnDismissListener dismissListener;
	/**
	 * Reads the auto-cancel countdown in seconds for each supported market, with a default of 10.
	 * The confirmations show a countdown only when the value is above 0, so a setting of 0 turns
	 * it off. Entries for unsupported markets are not removed.
	 */
	public static void loadAutoCancelTimes()    //初始化数据
	{
		if(autoCancelTimes == null)
		{
			autoCancelTimes = new HashMap<String,Integer>();
		}
		if(PbGlobalData.getInstance().isTradeSupport("8"))
		{
			int cancelTime = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_QH", 10);
			autoCancelTimes.put("8", cancelTime);
		}
		if(PbGlobalData.getInstance().isTradeSupport("7"))
		{
			int cancelTime = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_GJS", 10);
			autoCancelTimes.put("7", cancelTime);
		}
		if(PbGlobalData.getInstance().isTradeSupport("6"))
		{
			int cancelTime = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_QQ", 10);
			autoCancelTimes.put("6", cancelTime);
		}
		if(PbGlobalData.getInstance().isTradeSupport("10"))
		{
			int cancelTime = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_XH", 10);
			autoCancelTimes.put("10", cancelTime);
		}
	}
	/**
	 * Sets both module ids to 802400, allocates the three leg records, the id lists and an empty
	 * holdData, then reloads every static default map. Preference changes made since the last
	 * instance therefore take effect for all instances.
	 */
	public StockOrderDialog(Context context)
	{
		this.context = context;
		display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		this.requestIds = new int[4];
		this.primaryRequestId = 802400;
		this.secondaryRequestId = 802400;

		moduleObject = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
		if(closeRecord == null)
		{
			closeRecord = new PbTradeLocalRecord();
		}
		if(closeTodayRecord == null)
		{
			closeTodayRecord = new PbTradeLocalRecord();
		}
		if(openRecord == null)
		{
			openRecord = new PbTradeLocalRecord();
		}
		if(splitRequestIds == null)
		{
			splitRequestIds = new ArrayList<Integer>();
		}
		if(queuedRequestIds == null)
		{
			queuedRequestIds = new ArrayList<Integer>();
		}
		holdData = new JSONObject();
		loadDefaults();
	}

	/**
	 * All four loaders follow one pattern: create the map on first use, then put a value for each
	 * of the markets "8", "7", "6" and "10" that isTradeSupport accepts.
	 */
	private void loadDefaults()
	{
		loadAutoCancelTimes();
		loadSplitCounts();
		loadDefaultQuantities();
		loadDefaultModes();
	}
	/**
	 * Default split size per market, 0 when unset. The split paths treat 0, or a size at or above
	 * the order quantity, as a single unsplit order.
	 */
	private void loadSplitCounts()
	{
		if(defaultSplitCounts == null)
		{
			defaultSplitCounts = new HashMap<String,Integer>();
		}
		if(PbGlobalData.getInstance().isTradeSupport("8"))
		{
			int splitCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", 0);
			defaultSplitCounts.put("8", splitCount);
		}
		if(PbGlobalData.getInstance().isTradeSupport("7"))
		{
			int splitCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", 0);
			defaultSplitCounts.put("7", splitCount);
		}
		if(PbGlobalData.getInstance().isTradeSupport("6"))
		{
			int splitCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
			defaultSplitCounts.put("6", splitCount);
		}
		if(PbGlobalData.getInstance().isTradeSupport("10"))
		{
			int splitCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
			defaultSplitCounts.put("10", splitCount);
		}
	}
	/**
	 * Default order quantity per market, 1 when unset, used by confirmOrder, submitDirectOrder and
	 * submitCloseOrder. loadDefaultOrderSettings reads the same preference keys directly rather
	 * than this map.
	 */
	private void loadDefaultQuantities()
	{
		if(defaultQuantities == null)
		{
			defaultQuantities = new HashMap<String,Integer>();
		}
		if(PbGlobalData.getInstance().isTradeSupport("8"))
		{
			int quantity = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_QH", 1);
			defaultQuantities.put("8", quantity);
		}
		if(PbGlobalData.getInstance().isTradeSupport("7"))
		{
			int quantity = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_GJS", 1);
			defaultQuantities.put("7", quantity);
		}
		if(PbGlobalData.getInstance().isTradeSupport("6"))
		{
			int quantity = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_QQ", 1);
			defaultQuantities.put("6", quantity);
		}
		if(PbGlobalData.getInstance().isTradeSupport("10"))
		{
			int quantity = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_XH", 1);
			defaultQuantities.put("10", quantity);
		}
	}
	/**
	 * Price-type code and over-price flag per market. The code selects a case in getPriceByType: 0
	 * opposing, 1 latest, 2 resting. The flag makes getPriceByType pass the opposing price through
	 * adjustAndFormat.
	 */
	private void loadDefaultModes()
	{
		if(defaultModes == null)
		{
			defaultModes = new HashMap<String,Integer>();
		}
		if(defaultOverPriceFlags == null)
		{
			defaultOverPriceFlags = new HashMap<String,Boolean>();
		}
		if(PbGlobalData.getInstance().isTradeSupport("8"))
		{
			int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QH", 0);
			defaultModes.put("8", mode);
			boolean flag = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QH", false);
			defaultOverPriceFlags.put("8", flag);
		}
		if(PbGlobalData.getInstance().isTradeSupport("7"))
		{
			int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_GJS", 0);
			defaultModes.put("7", mode);
			boolean flag = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_GJS", false);
			defaultOverPriceFlags.put("7", flag);
		}
		if(PbGlobalData.getInstance().isTradeSupport("6"))
		{
			int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QQ", 0);
			defaultModes.put("6", mode);
			boolean flag = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QQ", false);
			defaultOverPriceFlags.put("6", flag);
		}
		if(PbGlobalData.getInstance().isTradeSupport("10"))
		{
			int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_XH", 0);
			defaultModes.put("10", mode);
			boolean flag = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_XH", false);
			defaultOverPriceFlags.put("10", flag);
		}
	}
	/**
	 * Chainable. Turn it off before calling setStockRecord or setBuy while the views do not exist
	 * yet, since both methods write to the views while it is on.
	 */
	public StockOrderDialog setUiRefresh(boolean refreshFlag)
	{
		this.uiRefresh = refreshFlag;
		return this;
	}
	public StockOrderDialog setTradeData(PbTradeData tradeData)
	{
		this.tradeData = tradeData;
		return this;
	}
	public StockOrderDialog setMarketType(String type) { this.marketType = type; return this; }
	/**
	 * Keeps the caller's record object itself, so reloadQuote's copyData also updates that object.
	 * With uiRefresh on, it also rewrites the prices, the holdings and the default price type and
	 * quantity, which needs the views from showTradeDialog and a non-null record.
	 */
	public StockOrderDialog setStockRecord(PbStockRecord record)
	{
		this.stockRecord = record;
		if(stockRecord != null)
		{
			this.priceDecimals = stockRecord.PriceDecimal;
		}
		if(uiRefresh)
		{
			refreshAll();
		}
		return this;
	}
	/**
	 * Only the main submit button follows this flag; the two close buttons keep their fixed
	 * directions.
	 */
	public StockOrderDialog setBuy(boolean buyFlag)
	{
		this.buy = buyFlag;
		if(uiRefresh)
		{
			if(buy)
			{
				submitButton.setBackgroundResource(R.drawable.pb_quick_trade_buy_btn);
				submitButton.setText(context.getResources().getString(R.string.IDS_MaiRu));
			}
			else
			{
				submitButton.setBackgroundResource(R.drawable.pb_quick_trade_sell);
				submitButton.setText(context.getResources().getString(R.string.IDS_MaiChu));
			}
		}
		return this;
	}

	/**
	 * Both ids move together. Order requests sent afterwards and OrderRetryManager use the new
	 * value, but requestHoldStock's listener argument and the getUIListener lookups stay at
	 * 802400.
	 */
	public void setModuleIds(int moduleId) {
		this.secondaryRequestId = moduleId;
		this.primaryRequestId = moduleId;
	}

	/**
	 * Set this before showTradeDialog, which hands it to the Dialog once. submitOrder and the
	 * direct paths also attach it to the confirmation dialog.
	 */
	public void setDismissListener(DialogInterface.OnDismissListener listener)
	{
		this.dismissListener = listener;
	}

	/**
	 * Futures contracts: the order dialog with the close buttons.
	 */
	public void showFuturesTrade()
	{
		showTradeDialog(true);
	}

	/**
	 * Options, gold and spot: the order dialog; gold and spot deferred contracts close through
	 * the same buttons, spot contracts only buy or sell.
	 */
	public void showDerivativeTrade()
	{
		showTradeDialog(!MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag));
	}

	/**
	 * No trade account is logged in for the contract's kind: the quick login page opens, and the
	 * trade manager shows the order dialog once it reports the login.
	 */
	public void showQuickLogin()
	{
		// USE_LOGINTYPE tells the login page whether LOGINTYPE carries a market type; it is false
		// when marketType is null.
		Intent intent = new Intent(context, PbTradeLoginActivity.class);
		intent.putExtra("LOGINTYPE", marketType);
		intent.putExtra("USE_LOGINTYPE", marketType != null);
		context.startActivity(intent);
	}

	/**
	 * Does nothing until showTradeDialog has created the dialog. After that it redraws the
	 * holdings from cached trade data without sending a new query.
	 */
	public void refreshHoldList()
	{
		if(dialog != null)
		{
			updateHoldingViews();
		}
	}

	public void setDialogCancelable(boolean cancelable)
	{
		if(dialog != null)
		{
			dialog.setCancelable(cancelable);
		}
	}

	public boolean isDialogShowing()
	{
		return dialog != null && dialog.isShowing();
	}

	/**
	 * Busy while orders sent from the dialog are still waiting for their fill.
	 */
	public boolean isDialogBusy()
	{
		return isDialogShowing() && QuickTradeManager.getInstance().pendingRecords.size() > 0;
	}

	/**
	 * Builds a fresh view tree on each call, so every view field points at the newest dialog, and
	 * the close buttons are hidden when the caller asks. Order matters here. setBuy and refreshAll
	 * need the views bound above. messageHandler is registered before the hold query is sent, so
	 * the 6014 reply has a receiver. uiRefresh is forced on so that later setters redraw.
	 */
	private void showTradeDialog(boolean showCloseButtons)
	{
		View view = View.inflate(context, R.layout.pb_quick_trade_dialog, null);
		closeButton = (ImageView) view.findViewById(R.id.pb_qt_close);
		refreshButton = (ImageView) view.findViewById(R.id.pb_qt_refresh);
		latestPriceText = (TextView) view.findViewById(R.id.pb_qt_latest_price);
		bidPriceText = (TextView) view.findViewById(R.id.pb_qt_bid_price);
		askPriceText = (TextView) view.findViewById(R.id.pb_qt_ask_price);
		longQtyText = (TextView) view.findViewById(R.id.pb_qt_long_qty);
		shortQtyText = (TextView) view.findViewById(R.id.pb_qt_short_qty);
		longCostText = (TextView) view.findViewById(R.id.pb_qt_long_cost);
		shortCostText = (TextView) view.findViewById(R.id.pb_qt_short_cost);
		priceDownButton = (ImageView) view.findViewById(R.id.pb_qt_price_down);
		priceEdit = (EditText) view.findViewById(R.id.pb_qt_price);
		priceUpButton = (ImageView) view.findViewById(R.id.pb_qt_price_up);
		minusButton = (ImageView) view.findViewById(R.id.pb_qt_quantity_minus);
		quantityEdit = (EditText) view.findViewById(R.id.pb_qt_quantity);
		plusButton = (ImageView) view.findViewById(R.id.pb_qt_quantity_plus);
		fokIcon = (ImageView) view.findViewById(R.id.pb_qt_fok);
		submitButton = (Button) view.findViewById(R.id.pb_qt_submit);
		sellCloseButton = (Button) view.findViewById(R.id.pb_qt_sell_close);
		buyCloseButton = (Button) view.findViewById(R.id.pb_qt_buy_close);
		// All nine buttons route to this class's onClick, which tells them apart by object
		// identity.
		View[] buttons = {closeButton, refreshButton, priceDownButton, priceUpButton, minusButton, plusButton, submitButton, sellCloseButton, buyCloseButton};
		for(View button : buttons)
		{
			button.setOnClickListener(this);
		}
		sellCloseButton.setVisibility(showCloseButtons ? View.VISIBLE : View.GONE);
		buyCloseButton.setVisibility(showCloseButtons ? View.VISIBLE : View.GONE);
		fokIcon.setVisibility(View.GONE);
		// The price box takes the order keypad instead of the system keyboard.
		priceEdit.setInputType(InputType.TYPE_NULL);
		priceEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The keypad is created once and reused. On later taps it reloads its state from
				// the box before being shown at the bottom of the screen.
				if(keypad == null)
				{
					keypad = new PriceKeyboard(context, false, keypadClickListener, priceEdit);
				}
				else
				{
					keypad.syncFromEditText(priceEdit);
				}
				keypad.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		});

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		dialog.setOnDismissListener(dismissListener);
		uiRefresh = true;
		setBuy(buy);
		refreshAll();

		// Listener 802400 is the one that requestHoldStock addresses. messageHandler is registered
		// here, and close unregisters it.
		uiListener = PbUIManager.getInstance().getUIListener(802400);
		if(uiListener != null)
		{
			uiListener.regHandler(messageHandler);
		}
		dialog.show();
		requestHoldStock(null, null);
	}

	/**
	 * Unregisters the handler first, so replies no longer reach a dismissed dialog. Dismissing
	 * then fires dismissListener through the Dialog.
	 */
	public void close()
	{
		uiListener = PbUIManager.getInstance().getUIListener(802400);
		if(uiListener != null)
		{
			uiListener.unRegHandler();
		}
		if(dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
	/**
	 * Runs on a 1002 message from module 90000. Options, futures options and other markets are
	 * searched in three separate quote stores, so the store is chosen by market type. The fresh
	 * snapshot is copied into stockRecord in place, and only the price row is redrawn.
	 */
	private void reloadQuote()
	{
		if(stockRecord != null)
		{
			PbStockRecord newRecord = new PbStockRecord();
			if (MarketTypeUtil.isOptionMarket(stockRecord.MarketID))
			{
				PbHQDataManager.getInstance().getHQData_QQ().search(newRecord,stockRecord.MarketID, stockRecord.ContractID);
			}
			else if (MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag))
			{
				PbHQDataManager.getInstance().getHQData_QHQQ().search(newRecord,stockRecord.MarketID, stockRecord.ContractID);
			}
			else
			{
				PbHQDataManager.getInstance().getHQData_Other().search(newRecord,stockRecord.MarketID, stockRecord.ContractID);
			}
			stockRecord.copyData(newRecord);
			if(uiRefresh)
			{
				updatePriceViews();
			}
		}
	}

	/**
	 * The latest box shows field 22, the bid box field 72 and the ask box field 73, all taken from
	 * QuoteFormatter; bid and ask also take its color. Without a record, all three show "--".
	 */
	private void updatePriceViews()
	{
		if(uiRefresh)
		{
			if(stockRecord != null)
			{
				latestPriceText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 22));
				bidPriceText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 72));
				bidPriceText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 72));
				askPriceText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 73));
				askPriceText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 73));
			}
			else
			{
				latestPriceText.setText("--");
				bidPriceText.setText("--");
				askPriceText.setText("--");
			}
		}
	}

	/**
	 * Scans the account's cached hold table for rows whose trade market and code map back to this
	 * record's market and contract. Field "112" equal to 0 fills the long side, and any other
	 * value fills the short side. Each value defaults to "--", and when several rows match the
	 * same side the last one wins. The table is cached, so current numbers need a fresh 6014 reply
	 * first.
	 */
	private void updateHoldingViews()
	{
		String longQty = "--";
		String shortQty = "--";
		String longCost = "--";
		String shortCost = "--";

		if(tradeData != null && stockRecord != null)
		{
			holdStockData = PbJYDataManager.getInstance().getCurrentTradeData(tradeData.cid).GetHoldStock();
			if(holdStockData != null)
			{
				JSONArray tableData = (JSONArray) holdStockData.get("data");
				int tableDataSize = tableData.size();
				for(int i = 0; i < tableDataSize; i++)
				{
					JSONObject row = (JSONObject) tableData.get(i);
					if(row != null)
					{
						String tradeCode = row.getAsString("63");
						String tradeMarket = row.getAsString("54");
						StringBuffer hqCode = new StringBuffer();
						if(PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket,tradeCode,hqCode,new StringBuffer()) == stockRecord.MarketID && hqCode.toString().equals(stockRecord.ContractID))
						{
							boolean isLong = PbSTD.StringToValue(row.getAsString("112")) == 0;
							if(isLong)
							{
								longQty = row.getAsString("137");
								// When field "137" holds the sentinel -99999999, the available
								// quantity is rebuilt as field "135" minus GetDJSL, floored at 0.
								// For example, 10 and 3 give 7, while 10 and 12 give 0.
								if(longQty.equalsIgnoreCase("-99999999"))
								{
									int hdsl = PbSTD.StringToInt(row.getAsString("125"));
									int djsl = tradeData.GetDJSL(tradeCode, tradeMarket, isLong, hdsl);
									int kysl = PbSTD.StringToInt(row.getAsString("135")) - djsl;
									if(kysl < 0)
									{
										kysl = 0;
									}
									longQty = PbSTD.IntToString(kysl);
								}
								longCost = row.getAsString("136");
							}
							else
							{
								shortQty = row.getAsString("137");
								// Same rebuild for the short side; only the side flag passed to
								// GetDJSL differs.
								if(shortQty.equalsIgnoreCase("-99999999"))
								{
									int hdsl = PbSTD.StringToInt(row.getAsString("125"));
									int djsl = tradeData.GetDJSL(tradeCode, tradeMarket, isLong, hdsl);
									int kysl = PbSTD.StringToInt(row.getAsString("135")) - djsl;
									if(kysl < 0)
									{
										kysl = 0;
									}
									shortQty = PbSTD.IntToString(kysl);
								}
								shortCost = row.getAsString("136");
							}
						}
					}
				}
			}
		}
		if(uiRefresh)
		{
			longQtyText.setText(longQty);
			shortQtyText.setText(shortQty);
			longCostText.setText(longCost);
			shortCostText.setText(shortCost);
		}
	}

	/**
	 * Redraws the prices, then the holdings, then loadDefaultOrderSettings. That last step
	 * overwrites both the price box and the quantity box with defaults, replacing anything the
	 * user typed.
	 */
	private void refreshAll()
	{
		updatePriceViews();
		updateHoldingViews();
		loadDefaultOrderSettings();
	}

	/**
	 * Moves the cursor to the end, switches the box to text input and forces the system keyboard
	 * open. showTradeDialog had set TYPE_NULL, so after this call the box also takes
	 * system-keyboard input. Message 10001 triggers it.
	 */
	public void showKeyboard(EditText editText)
	{
		editText.setSelection(editText.getText().length());
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		editText.requestFocus();
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED, new ResultReceiver(messageHandler));
	}

	/**
	 * Futures and futures options share the QH preference keys and options use the QQ keys; any
	 * other market keeps code 0 and quantity 1. The mode is turned into a label by searching
	 * priceTypeCodes, and a mode with no entry, such as 5, keeps the first label. Writing the
	 * label through setOrderPrice also sets priceTypeIndex; for example, mode 2 yields the third
	 * label and code 2. Both stockRecord and the views must exist.
	 */
	public void loadDefaultOrderSettings()
	{
		int index = 0;
		int mode = priceTypeCodes[0];
		if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag))
		{
			mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QH", 0);
		}
		else if (MarketTypeUtil.isOptionMarket(stockRecord.MarketID))
		{
			mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QQ", 0);
		}
		String priceText = priceTypeNames[0];
		for(; index < priceTypeCodes.length; index++)
		{
			if(mode == priceTypeCodes[index])
			{
				priceText = priceTypeNames[index];
				break;
			}
		}
		setOrderPrice(priceText);

		int quantity = 1;
		if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag))
		{
			quantity = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_QH", 1);
		}
		else if (MarketTypeUtil.isOptionMarket(stockRecord.MarketID))
		{
			quantity = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_QQ", 1);
		}
		quantityEdit.setText(String.valueOf(quantity));
	}

    /**
     * Text found in priceTypeNames selects that type's code; for example, the second label gives
     * 1. Any other text, including an empty string, sets -1, so later reads take the box text as a
     * literal price. The text is written to the box in either case.
     */
    public void setOrderPrice(String priceText)
    {
        int type = PbSTD.IsHave(priceTypeNames,priceText);
        if((!priceText.isEmpty()) && (type >= 0))
        {
            priceTypeIndex = priceTypeCodes[type];
        }
        else
        {
            priceTypeIndex = -1;
        }
        priceEdit.setText(priceText);
    }
	/**
	 * Used by confirmOrder and the direct submits, which take the code from defaultModes rather
	 * than from priceTypeIndex. For a sell ('1'), the opposing price is the field shown in the bid
	 * box and the resting price is the ask-box field; a buy takes the reverse. Codes other than 0,
	 * 1 and 2 give an empty string, and a null record gives "----".
	 */
	private  String getPriceByType(int type, PbStockRecord record, char buysellFlag, boolean closePrice)
	{
		String price;
		if(record == null)
		{
			price = "----";
		}
		else
		{
			price = "";
			switch (type)
			{
				case 0:
					if (buysellFlag == '1')
					{
						price = QuoteFormatter.getFieldTextOf(record, 72);
						// With the over-price flag set, the opposing price goes through
						// adjustAndFormat with the tick size and decimals, using the down flag for
						// a sell and the up flag for a buy.
						if(closePrice)
						{
							price = QuoteFormatter.adjustAndFormat(price, priceStep, false, priceDecimals);
						}
					}
					else
					{
						price = QuoteFormatter.getFieldTextOf(record, 73);
						if(closePrice)
						{
							price = QuoteFormatter.adjustAndFormat(price, priceStep, true, priceDecimals);
						}
					}
					break;
				case 1:
					price = QuoteFormatter.getFieldTextOf(record, 5);
					break;
				case 2:
					if (buysellFlag == '1')
					{
						price = QuoteFormatter.getFieldTextOf(record, 73);
					}
					else
					{
						price = QuoteFormatter.getFieldTextOf(record, 72);
					}
					break;
				default:
					break;
			}
		}
		return price;
	}
	/**
	 * Same opposing, latest and resting choices as getPriceByType, but driven by the box's
	 * priceTypeIndex. The over-price preference is read directly, and only for futures (QH) or
	 * options (QQ); other markets never pass through adjustAndFormat here. Codes 3 and 4 read
	 * fields 70 and 71, and the market-order codes yield an empty price. With -1, the typed text
	 * is returned unchanged; without a record, the result is "".
	 */
	private String getOrderPriceText(char buySellFlag)
	{
		String price = "";
		if (stockRecord != null)
		{
			boolean closePrice = false;
			if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag))
			{
				closePrice = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QH", false);
			}
			else if (MarketTypeUtil.isOptionMarket(stockRecord.MarketID))
			{
				closePrice = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QQ", false);
			}

			if(priceTypeIndex != -1)
			{
				switch (priceTypeIndex)
				{
					case 0:     //对手价
						if (buySellFlag == '1')
						{
							price = QuoteFormatter.getFieldTextOf(stockRecord, 72);
							if(closePrice)
							{
								price = QuoteFormatter.adjustAndFormat(price, priceStep, false, priceDecimals);
							}
						}
						else
						{
							price = QuoteFormatter.getFieldTextOf(stockRecord, 73);
							if(closePrice)
							{
								price = QuoteFormatter.adjustAndFormat(price, priceStep, true, priceDecimals);
							}
						}
						break;
					case 1:     //最新价
						price = QuoteFormatter.getFieldTextOf(stockRecord, 5);
						break;
					case 2:     //挂单价
						if (buySellFlag == '1')
						{
							price = QuoteFormatter.getFieldTextOf(stockRecord, 73);
						}
						else
						{
							price = QuoteFormatter.getFieldTextOf(stockRecord, 72);
						}
						break;
					case 3:
						price = QuoteFormatter.getFieldTextOf(stockRecord, 70);
						break;
					case 4:
						price = QuoteFormatter.getFieldTextOf(stockRecord, 71);
						break;
					case 5:     //市价剩余转限价
						price = "";
						break;
					case 6:     //市价剩余撤销
						price = "";
						break;
					case 7:    //全额成交或撤销
						price = "";
						break;
					case 15: //对手方最优
						price = "";
						break;
					case 16://本方最优
						price = "";
						break;
					case 17://即时成交剩余撤销
						price = "";
						break;
					case 18://最优五档即时成交
						price = "";
						break;
					case 19://全额成交或撤销
						price = "";
						break;
					default:
						price = "";
						break;
				}
			}
			else
			{
				price = priceEdit.getText().toString();
			}
		}
		return price;
	}
	/**
	 * Resets to multiplier 0 and tick 0.0001 first, so a contract missing from the step list does
	 * not keep the previous contract's values. A row matches when its market equals this record's
	 * trade market and its code equals either ContractID or ExchContractID. The first match
	 * supplies fields "280" and "245". tradeData must be set.
	 */
	private void loadContractMultiplier()
	{
		contractMultiplier = 0;
		priceStep = 0.0001f;
		if(stockRecord != null)
		{
			String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID,stockRecord.GroupOffset);
			JSONArray stepList = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData(tradeData.cid).m_stepOptionList.get("data");
			if(stepList != null)
			{
				int listSize = stepList.size();
				for(int i = 0; i < listSize; i++)
				{
					JSONObject stepItem = (JSONObject) stepList.get(i);
					String stepMarket = stepItem.getAsString("54");
					String stepCode = stepItem.getAsString("63");
					if((stepCode.equalsIgnoreCase(stockRecord.ContractID) && stepMarket.equalsIgnoreCase(tradeMarket))
					|| (stepCode.equalsIgnoreCase(stockRecord.ExchContractID) && stepMarket.equalsIgnoreCase(tradeMarket)))
					{
						String multiplier = stepItem.getAsString("280");
						contractMultiplier = PbSTD.StringToValue(multiplier);
						String step = stepItem.getAsString("245");
						priceStep = PbSTD.StringToValue(step);
						break;
					}
				}
			}
		}
	}
	/**
	 * Shows the FOK marker in the dialog and mirrors the state on the keypad. It is called only
	 * from the keypad's own listener, so the keypad exists by then.
	 */
	private void setFokMode(boolean flag)
	{
		if(flag)
		{
			fokIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			fokIcon.setVisibility(View.GONE);
		}
		keypad.setFokSelected(flag);
	}

	/**
	 * One confirmation dialog reused across orders. reset and clearOrderViews empty it before each
	 * new set of rows, so rows from an earlier multi-leg confirmation are removed.
	 */
	private AlertDialogBuilder orderDialog;
	// 100 买入开仓, 101 卖出开仓, 102 卖出平仓, 103 买入平仓
	private void submitOrder(int buyFlag)
	{
		// Validates first: an empty price box or quantity box shows a prompt and stops. Close
		// orders (102 and 103) then replace the box quantity with the available quantity shown in
		// the long or short holding view. orderQty and orderPrice are fixed here and read later by
		// submitByMarket.
		if(stockRecord != null)
		{
			String priceValue = priceEdit.getText().toString();
			if(priceValue.isEmpty())
			{
				AlertDialogBuilder builder = new AlertDialogBuilder(context);
				builder.create().setTitle("提示").setMessage("请输入委托价格").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
			}
			else
			{
				String quantityValue = quantityEdit.getText().toString();
				if(quantityValue.isEmpty())
				{
					AlertDialogBuilder builder = new AlertDialogBuilder(context);
					builder.create().setTitle("提示").setMessage("请输入委托数量").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
				}
				else
				{
					String titleStr = "";
					String amountStr = null;

					if(buyFlag == 100)
					{
						buySellFlag = '0';
						orderFlagCode = '0';
						titleStr = "确认买入开仓";
					}
					else if(buyFlag == 102)
					{
						buySellFlag = '1';
						orderFlagCode = '1';
						// A sell close takes the long side's shown quantity; for example, a long
						// view showing 5 sends 5 even when the box says 1.
						quantityValue = longQtyText.getText().toString();
						titleStr = "确认卖出平仓";
					}
					else if(buyFlag == 101)
					{
						buySellFlag = '1';
						orderFlagCode = '0';
						titleStr = "确认卖出开仓";
					}
					else if(buyFlag == 103)
					{
						buySellFlag = '0';
						orderFlagCode = '1';
						quantityValue = shortQtyText.getText().toString();
						titleStr = "确认买入平仓";
					}

					this.orderQty = quantityValue;
					// Resolves the price now, so a selected price type reads the quote for this
					// direction at this moment, and the confirmation shows the value that will be
					// sent.
					this.orderPrice = getOrderPriceText(buySellFlag);

					String content = "";

					// The confirmation names the market-order type when one is selected. Otherwise
					// it shows the limit price, with " FOK" added when the keypad toggle is on.
					if(priceTypeIndex == 5)
					{
						content = "市价剩余转限价";
					}
					else if(priceTypeIndex == 6)
					{
						content = "市价剩余撤销";
					}
					else if(priceTypeIndex == 7)
					{
						content = "全额成交或撤销";
					}
					else if(priceTypeIndex == 15)
					{
						content = "对手方最优";
					}
					else if(priceTypeIndex == 16)
					{
						content = "本方最优";
					}
					else if(priceTypeIndex == 17)
					{
						content = "即时成交剩余撤销";
					}
					else if(priceTypeIndex == 18)
					{
						content = "最优五档即时成交";
					}
					else if(priceTypeIndex == 19)
					{
						content = "全额成交或撤销";
					}
					else
					{
						if(fok)
						{
							content = String.format("限价%s FOK",this.orderPrice);
						}
						else
						{
							content = String.format("限价%s",this.orderPrice);
						}
					}

					// An amount is computed only for sell open; for example, multiplier 10 and
					// quantity 3 show "30.00". Other directions pass null to setAmount.
					if(buyFlag == 101)
					{
						loadContractMultiplier();
						float multiplier = PbSTD.StringToValue(quantityValue);
						amountStr = String.format("%.2f",contractMultiplier * multiplier);
					}

					if(orderDialog != null)
					{
						orderDialog.reset();
					}
					else
					{
						orderDialog = new AlertDialogBuilder(context).create();
						orderDialog.setOnDismissListener(dismissListener);
					}
					orderDialog.clearOrderViews();
					String contractId = stockRecord.ContractID;
					// Market "8" displays the exchange contract ID; every other market displays
					// ContractID.
					if("8".equals(marketType))
					{
						contractId = stockRecord.ExchContractID;
					}
					else if("6".equals(marketType))
					{
						contractId = stockRecord.ContractID;
					}
					String flag = "";
					if(buyFlag == 100)
					{
						flag = "买开";
					}
					else if(buyFlag == 101)
					{
						flag = "卖开";
					}
					// Only buy open and sell open get a short direction tag. The close directions
					// pass an empty tag and rely on the button title for their direction.
					orderDialog.setTitle("委托确认").setOrderInfo(stockRecord.ContractName, contractId, content, quantityValue, flag).setAmount(amountStr).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton(titleStr, new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							submitByMarket();
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
						}
					}).show();
				}
			}
		}
	}

    /**
     * Builds the same confirmation as the submit button, but entirely from per-market defaults.
     * The quantity comes from defaultQuantities (1 if absent). The price type and over-price flag
     * come from defaultModes and defaultOverPriceFlags. The countdown comes from autoCancelTimes
     * (10 if absent) and is hidden at 0 or below. The direction comes only from buy, so the flag
     * is 100 or 101.
     */
    public void confirmOrder()
    {
        if(this.stockRecord != null)
        {

            int closeFlag = 100;

            if(buy)
            {
                closeFlag = 100;
            }
            else
            {
                closeFlag = 101;
            }

            // 获取委托量配置
            String qty = "1";   // 默认一手
            int quantityValue = 1;
            // getMarketKey may return null. HashMap.get accepts a null key and returns null here
            // because no null key is ever put, so every default falls back to its built-in value.
            String marketKey = MarketTypeUtil.getMarketKey(this.stockRecord.MarketID,this.stockRecord.GroupFlag);
            if(marketKey != null)
            {
                Integer quantity = defaultQuantities.get(marketKey);
                if(quantity != null)
                {
                    quantityValue = quantity;
                    qty = PbSTD.IntToString(quantityValue);
                }
            }


            String titleStr = "";
            String buttonTxt = "";
            String amountStr = null;

            if(closeFlag == 100)
            {
                buySellFlag = '0';
                orderFlagCode = '0';
                titleStr = "买入开仓";
                buttonTxt = "确认";
            }
            else if(closeFlag == 102)
            {
                buySellFlag = '1';
                orderFlagCode = '1';
                titleStr = "卖出开仓";
                buttonTxt = "确认";
            }
            else if(closeFlag == 101)
            {
                buySellFlag = '1';
                orderFlagCode = '0';
                titleStr = "卖出开仓";
                buttonTxt = "确认";
            }
            else if(closeFlag == 103)
            {
                buySellFlag = '0';
                orderFlagCode = '1';
                titleStr = "买入平仓";
                buttonTxt = "确认";
            }

            this.orderQty = qty;
            loadContractMultiplier();
            if(closeFlag == 101)
            {
                float multiplier = PbSTD.StringToValue(qty);
                amountStr = String.format("%.2f",contractMultiplier * multiplier);
            }

            //  报价方式
            Integer modeValue = defaultModes.get(marketKey);
            // Without a stored mode, code 0 (the opposing price) is used, and the over-price flag
            // counts as false.
            int priceType = modeValue != null ? modeValue.intValue() : 0;
            Boolean overPriceValue = defaultOverPriceFlags.get(marketKey);
            boolean closePriceFlag = overPriceValue != null && overPriceValue.booleanValue();
            // Chained assignment: the same quote text is displayed on the confirmation and stored
            // in orderPrice for sending.
            String priceDescription = this.orderPrice = getPriceByType(priceType, this.stockRecord, buySellFlag, closePriceFlag);

            if(orderDialog != null)
            {
                orderDialog.reset();
            }
            else
            {
                orderDialog = new AlertDialogBuilder(context).create();
            }
            orderDialog.clearOrderViews();
            String contractId = stockRecord.ContractID;
            if("8".equals(marketType))
            {
                contractId = stockRecord.ExchContractID;
            }
            else if("6".equals(marketType))
            {
                contractId = stockRecord.ContractID;
            }

            // 自动撤销时间
            int times = 10;
            if(marketKey != null)
            {
                Integer cancelTime = autoCancelTimes.get(marketKey);
                if(cancelTime != null)
                {
                    times = cancelTime;
                }
            }
            if(times > 0)
            {
                orderDialog.setCountdown(PbSTD.IntToString(times));
            }
            String flag = "";
            if(closeFlag == 100)
            {
                flag = "买开";
            }
            else if(closeFlag == 101)
            {
                flag = "卖开";
            }
            orderDialog.setTitle("委托确认").setOrderInfo(stockRecord.ContractName, contractId, priceDescription, qty, flag).setAmount(amountStr).setOrderDirection(titleStr).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton(buttonTxt, new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    submitByMarket();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                }
            }).show();
        }
    }
	/**
	 * Sends a quote inquiry for this contract, using the account's shareholder and seat codes for
	 * its trade market. It needs both stockRecord and tradeData, and primaryRequestId fills both
	 * module slots.
	 */
	public void requestQuote()
	{
		String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID,stockRecord.GroupOffset);
		String shareholderCode = tradeData.GetGDZHFromMarket(tradeMarket);
		String seatCode = tradeData.GetXWHFromMarket(tradeMarket);
		String stockCode = tradeData.GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);
		PbJYDataManager.getInstance().Request_XunJia(tradeData.cid,primaryRequestId,primaryRequestId, tradeMarket, stockCode, shareholderCode, seatCode);
	}

	/**
	 * One-tap path that does not use the order box. Holdings come from GetHoldStockForDivd, and
	 * the default quantity and default price type resolve one order. splitRecords divides that
	 * order into close-today, close and open legs, and confirmRecords shows them. A price that
	 * parses to 0 stops with a prompt and sends nothing.
	 */
	public void submitDirectOrder()
	{
		if(stockRecord != null)
		{
			holdData = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStockForDivd();  //获取持仓数据用于拆单过程
			int closeFlag = 100;
			if(buy)
			{
				closeFlag = 100;
			}
			else
			{
				closeFlag = 101;
			}

			loadContractMultiplier();
			int quantityValue = 1;

			String qty = "1";
			String marketKey = MarketTypeUtil.getMarketKey(this.stockRecord.MarketID,this.stockRecord.GroupFlag);
			if(marketKey != null)
			{
				Integer quantity = defaultQuantities.get(marketKey);
				if(quantity != null)
				{
					quantityValue = quantity;
					qty = PbSTD.IntToString(quantityValue);
				}
			}


			if(closeFlag == 100)
			{
				buySellFlag = '0';
				orderFlagCode = '0';
			}
			else if(closeFlag == 101)
			{
				buySellFlag = '1';
				orderFlagCode = '0';
			}

			this.orderQty = qty;

			Integer modeValue = defaultModes.get(marketKey);
			int priceType = modeValue != null ? modeValue.intValue() : 0;
			Boolean overPriceValue = defaultOverPriceFlags.get(marketKey);
			boolean closePriceFlag = overPriceValue != null && overPriceValue.booleanValue();

			String priceDescription = getPriceByType(priceType,this.stockRecord, buySellFlag,closePriceFlag);

			float price = PbSTD.StringToValue(priceDescription);
			if(price == 0)
			{
				AlertDialogBuilder builder = new AlertDialogBuilder(context);
				builder.create().setTitle("提示").setMessage("无法获取正确的价格").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
			}
			else
			{
				this.orderPrice = priceDescription;
				PbTradeLocalRecord orderInfo = new PbTradeLocalRecord();
				String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID,stockRecord.GroupOffset);
				String shareholderCode = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarket);
				String seatCode = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarket);
				String stockCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);
                orderInfo.mMarketCode = tradeMarket;
                orderInfo.mStockCode = stockCode;
                orderInfo.mMMLB = buySellFlag;
                orderInfo.mKPBZ = orderFlagCode;
                orderInfo.mWTSL = orderQty;
                orderInfo.mWTPrice = orderPrice;
                orderInfo.mGDZH = shareholderCode;
                orderInfo.mXWH = seatCode;
				//拆单
				this.shareholderCode = shareholderCode;
				this.seatCode = seatCode;
				// Kept in fields because checkOrderFilled compares the code of each day-order row
				// with stockCode.
				this.stockCode = stockCode;
				splitRecords(orderInfo);

				if(orderDialog != null)
				{
					orderDialog.reset();
				}
				else
				{
					orderDialog = new AlertDialogBuilder(context).create();
				}
				// This path also reattaches dismissListener to a reused dialog, which confirmOrder
				// and submitOrder do only when creating one.
				orderDialog.setOnDismissListener(dismissListener);
				orderDialog.clearOrderViews();

				confirmRecords(orderInfo, marketKey);
			}
		}
	}
	/**
	 * Same flow as submitDirectOrder, with two differences: the holdings come from GetHoldStock,
	 * and closeRecords decides close-today by the trade market's support flag and field "503"
	 * instead of by the quote market and field "1007". Direction and quantity still come from buy
	 * and the defaults.
	 */
	public void submitCloseOrder()
	{
		if(stockRecord != null)
		{
			holdData = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();  //获取持仓数据用于拆单过程
			int closeFlag = 100;
			if(buy)
			{
				closeFlag = 100;
			}
			else
			{
				closeFlag = 101;
			}

			loadContractMultiplier();
			int quantityValue = 1;

			String qty = "1";
			String marketKey = MarketTypeUtil.getMarketKey(this.stockRecord.MarketID,this.stockRecord.GroupFlag);
			if(marketKey != null)
			{
				Integer quantity = defaultQuantities.get(marketKey);
				if(quantity != null)
				{
					quantityValue = quantity;
					qty = PbSTD.IntToString(quantityValue);
				}
			}


			if(closeFlag == 100)
			{
				buySellFlag = '0';
				orderFlagCode = '0';
			}
			else if(closeFlag == 101)
			{
				buySellFlag = '1';
				orderFlagCode = '0';
			}

			this.orderQty = qty;

			Integer modeValue = defaultModes.get(marketKey);
			int priceType = modeValue != null ? modeValue.intValue() : 0;
			Boolean overPriceValue = defaultOverPriceFlags.get(marketKey);
			boolean closePriceFlag = overPriceValue != null && overPriceValue.booleanValue();

			String priceDescription = getPriceByType(priceType,this.stockRecord, buySellFlag,closePriceFlag);

			float price = PbSTD.StringToValue(priceDescription);
			if(price == 0)
			{
				AlertDialogBuilder builder = new AlertDialogBuilder(context);
				builder.create().setTitle("提示").setMessage("无法获取正确的价格").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
			}
			else
			{
				this.orderPrice = priceDescription;
				PbTradeLocalRecord orderInfo = new PbTradeLocalRecord();
				String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID,stockRecord.GroupOffset);
				String shareholderCode = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarket);   //帐号
				String seatCode = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarket);//席位代码
				String stockCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID); //股票交易代码
                orderInfo.mMarketCode = tradeMarket;
                orderInfo.mStockCode = stockCode;
                orderInfo.mMMLB = buySellFlag;
                orderInfo.mKPBZ = orderFlagCode;
                orderInfo.mWTSL = orderQty;
                orderInfo.mWTPrice = orderPrice;
                orderInfo.mGDZH = shareholderCode;
                orderInfo.mXWH = seatCode;
				//拆单
				this.shareholderCode = shareholderCode;
				this.seatCode = seatCode;
				this.stockCode = stockCode;
				closeRecords(orderInfo);

				if(orderDialog != null)
				{
					orderDialog.reset();
				}
				else
				{
					orderDialog = new AlertDialogBuilder(context).create();
				}
				orderDialog.setOnDismissListener(dismissListener);
				orderDialog.clearOrderViews();

				confirmRecords(orderInfo, marketKey);
			}
		}
	}
	private PbModuleObject moduleObject;
	public void requestHoldStock(String stockCode, String seatNo)
	{
		// The reply is matched by requestIds[2] in messageHandler, which hears listener 802400, so it
		// is addressed there. The code and seat arguments are not forwarded.
		requestIds[2] = PbJYDataManager.getInstance().Request_HoldStock(tradeData.cid, primaryRequestId, 802400, null, null);
	}

	/**
	 * Routes by marketType. "6" splits with the auto-close and price-type flags, "8" sends one
	 * order with the FOK flags, and "7" splits with the plain auto flag. Any other value,
	 * including "10" or null, sends nothing.
	 */
	private void submitByMarket()
	{
		if("6".equals(marketType))
		{
			submitSplitOrderWithFlag();
		}
		else if("8".equals(marketType))
		{
			submitSingleOrder();
		}
		else if("7".equals(marketType))
		{
			submitSplitOrder();
		}
	}

	/**
	 * Divides the order quantity into legs against held positions. A row matches on code, market
	 * and the opposite hold side. For markets where isXHMarketSuppportJZ holds, a field "1007"
	 * starting with '1' sends the row's available quantity to the close-today leg; any other
	 * value, or a missing field, sends it to the close leg. An order with no matching row goes
	 * wholly to the open leg.
	 */
	private void splitRecords(PbTradeLocalRecord record)
	{
		// The legs are shared fields, so they are cleared first; otherwise values from the
		// previous order would be confirmed again.
		closeRecord.clear();
		closeTodayRecord.clear();
		openRecord.clear();

		//默认都是0
		closeRecord.mWTSL = "0";
		closeTodayRecord.mWTSL = "0";
		openRecord.mWTSL = "0";

		int closeQty = 0;
		int closeTodayQty = 0;
		int openQty = 0;

		// With no holdData at all, the legs' codes stay cleared, and the allocation below still
		// gives the whole quantity to the open leg.
		if(holdData != null)
		{
			JSONArray tableData = (JSONArray) holdData.get("data");
			// A hold answer without a table sends the order whole as the open leg and returns
			// before the allocation below.
			if(tableData == null)
			{
                openRecord.mStockCode = record.mStockCode;
                openRecord.mMarketCode = record.mMarketCode;
                openRecord.mWTPrice = record.mWTPrice;
				openRecord.mKPBZ = record.mKPBZ;
				openRecord.mMMLB = record.mMMLB;
				openRecord.mGDZH = record.mGDZH;
				openRecord.mXWH = record.mXWH;
				openRecord.mSJType = record.mSJType;
				openRecord.mWTSL = record.mWTSL;
				return;
			}
			else
			{
				boolean matched = false;
				for(int i = 0; i < tableData.size(); i++)
				{
					JSONObject jsonData = (JSONObject) tableData.get(i);

					String holdCode = jsonData.getAsString("63");
					String holdMarket = jsonData.getAsString("54");
					String holdFlagStr = jsonData.getAsString("112");
					// 卖出对应多头持仓，买入对应空头持仓
					char holdFlag = record.mMMLB == '1' ? '0' : '1';

					if(record.mStockCode.equalsIgnoreCase(holdCode)
							&& record.mMarketCode.equalsIgnoreCase(holdMarket)
							&& holdFlag == holdFlagStr.charAt(0))
					{
						closeTodayRecord.mStockCode = holdCode;
						closeTodayRecord.mMarketCode = holdMarket;
						closeRecord.mStockCode = holdCode;
						closeRecord.mMarketCode = holdMarket;
						openRecord.mStockCode = holdCode;
						openRecord.mMarketCode = holdMarket;
						int hqMarketInt = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(holdMarket,holdCode,new StringBuffer(),new StringBuffer());
						if(PbGlobalData.getInstance().isXHMarketSuppportJZ(hqMarketInt))
						{
							// flag starts at '2', so a missing "1007" field leads to the close
							// branch.
							String gd="2";
							char flag = '2';
							gd = jsonData.getAsString("1007");
							if(gd!=null)
								flag=gd.charAt(0);
							boolean JYFlag=false;
							if(flag=='2') JYFlag=false;
							else if(flag=='1') JYFlag=true;


							if(JYFlag)
							{
								boolean isLong = PbSTD.StringToValue(jsonData.getAsString("112")) == 0;

								closeTodayRecord.mWTPrice = record.mWTPrice;
								openRecord.mWTPrice = record.mWTPrice;

								String hdkysl = jsonData.getAsString("137");
								if (hdkysl.equalsIgnoreCase("-99999999"))
								{
									int djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(holdCode, holdMarket, isLong, 0);
									int kysl = (int) PbSTD.StringToValue(jsonData.getAsString("135")) - djsl;
									if (kysl < 0)
									{
										kysl = 0;
									}
									hdkysl = PbSTD.IntToString(kysl);
								}
								// With several matching rows, each assignment replaces the
								// previous one. One row can feed close-today and another close,
								// but two rows of the same kind do not add up.
								closeTodayQty = (int) PbSTD.StringToValue(hdkysl);

								closeTodayRecord.mKPBZ = '2';
								closeTodayRecord.mMMLB = record.mMMLB;
								openRecord.mKPBZ = record.mKPBZ;
								openRecord.mMMLB = record.mMMLB;

								closeTodayRecord.mGDZH = record.mGDZH;
								closeTodayRecord.mXWH = record.mXWH;
								closeTodayRecord.mSJType = record.mSJType;

								openRecord.mGDZH = record.mGDZH;
								openRecord.mXWH = record.mXWH;
								openRecord.mSJType = record.mSJType;
							}
							else
							{
								boolean isLong = PbSTD.StringToValue(jsonData.getAsString("112")) == 0;

								closeRecord.mWTPrice = record.mWTPrice;
								openRecord.mWTPrice = record.mWTPrice;

								String hdkysl = jsonData.getAsString("137");
								if (hdkysl.equalsIgnoreCase("-99999999"))
								{
									int djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(holdCode, holdMarket, isLong, 0);
									int kysl = (int) PbSTD.StringToValue(jsonData.getAsString("135")) - djsl;
									if (kysl < 0)
									{
										kysl = 0;
									}
									hdkysl = PbSTD.IntToString(kysl);
								}
								closeQty = (int) PbSTD.StringToValue(hdkysl);

								closeRecord.mKPBZ = '1';
								closeRecord.mMMLB = record.mMMLB;
								openRecord.mKPBZ = record.mKPBZ;
								openRecord.mMMLB = record.mMMLB;

								closeRecord.mGDZH = record.mGDZH;
								closeRecord.mXWH = record.mXWH;
								closeRecord.mSJType = record.mSJType;

								openRecord.mGDZH = record.mGDZH;
								openRecord.mXWH = record.mXWH;
								openRecord.mSJType = record.mSJType;
							}

						}
						else
						{
							boolean isLong = PbSTD.StringToValue(jsonData.getAsString("112")) == 0;

							closeRecord.mWTPrice = record.mWTPrice;
							openRecord.mWTPrice = record.mWTPrice;

							String hdkysl = jsonData.getAsString("137");
							if (hdkysl.equalsIgnoreCase("-99999999"))
							{
								int djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(holdCode, holdMarket, isLong, 0);
								int kysl = (int) PbSTD.StringToValue(jsonData.getAsString("135")) - djsl;
								if (kysl < 0)
								{
									kysl = 0;
								}
								hdkysl = PbSTD.IntToString(kysl);
							}
							closeQty = (int) PbSTD.StringToValue(hdkysl);

							closeRecord.mKPBZ = '1';
							closeRecord.mMMLB = record.mMMLB;
							openRecord.mKPBZ = record.mKPBZ;
							openRecord.mMMLB = record.mMMLB;

							closeRecord.mGDZH = record.mGDZH;
							closeRecord.mXWH = record.mXWH;
							closeRecord.mSJType = record.mSJType;

							openRecord.mGDZH = record.mGDZH;
							openRecord.mXWH = record.mXWH;
							openRecord.mSJType = record.mSJType;
						}
						matched = true;
					}
				}           //遍历用户持仓
				if (!matched)
				{
					openRecord.mStockCode = record.mStockCode;
					openRecord.mMarketCode = record.mMarketCode;
					openRecord.mWTSL = record.mWTSL;
					openRecord.mWTPrice = record.mWTPrice;
					openRecord.mKPBZ = record.mKPBZ;
					openRecord.mMMLB = record.mMMLB;
					openRecord.mGDZH = record.mGDZH;
					openRecord.mXWH = record.mXWH;
					openRecord.mSJType = record.mSJType;
				}
			}

		}
		// Allocates total T against close-today CT and close C: close-today is filled first, then
		// close, then open. For example, T=10, CT=3, C=4 gives 3/4/3, T=5 gives 3/2/0, and T=2
		// gives 2/0/0.
		int abtotalQty = (int) PbSTD.StringToValue(record.mWTSL);

		if(abtotalQty < closeTodayQty + closeQty)
		{
			if(abtotalQty > closeTodayQty)
			{
				closeQty = abtotalQty - closeTodayQty;
				openQty = 0;
			}
			else
			{
				closeTodayQty = abtotalQty;
				closeQty = 0;
				openQty = 0;
			}
		}
		else
		{
			openQty = abtotalQty - closeTodayQty - closeQty;
		}

		closeTodayRecord.mWTSL = String.valueOf(closeTodayQty);
		closeRecord.mWTSL = String.valueOf(closeQty);
		openRecord.mWTSL = String.valueOf(openQty);
	}

	/**
	 * Same leg split as splitRecords, except for the close-today test:
	 * PbTradeData.IsTradeMarketSupportPingJin on the order's trade market, plus field "503" of the
	 * hold row.
	 */
	private void closeRecords(PbTradeLocalRecord record)
	{
		closeRecord.clear();
		closeTodayRecord.clear();
		openRecord.clear();

		//默认都是0
		closeRecord.mWTSL = "0";
		closeTodayRecord.mWTSL = "0";
		openRecord.mWTSL = "0";

		int closeQty = 0;
		int closeTodayQty = 0;
		int openQty = 0;
		if(holdData != null)
		{
			JSONArray tableData = (JSONArray) holdData.get("data");
			if(tableData == null)
			{
				openRecord.mStockCode = record.mStockCode;
				openRecord.mMarketCode = record.mMarketCode;
				openRecord.mWTPrice = record.mWTPrice;
				openRecord.mKPBZ = record.mKPBZ;
				openRecord.mMMLB = record.mMMLB;
				openRecord.mGDZH = record.mGDZH;
				openRecord.mXWH = record.mXWH;
				openRecord.mSJType = record.mSJType;
				openRecord.mWTSL = record.mWTSL;
				return;
			}
			else
			{
				boolean matched = false;
				for(int i = 0; i < tableData.size(); i++)
				{
					JSONObject jsonData = (JSONObject) tableData.get(i);

					String holdCode = jsonData.getAsString("63");
					String holdMarket = jsonData.getAsString("54");
					String holdFlagStr = jsonData.getAsString("112");
					// 卖出对应多头持仓，买入对应空头持仓
					char holdFlag = record.mMMLB == '1' ? '0' : '1';
					if(record.mStockCode.equalsIgnoreCase(holdCode)
							&& record.mMarketCode.equalsIgnoreCase(holdMarket)
							&& holdFlag == holdFlagStr.charAt(0))
					{
						closeTodayRecord.mStockCode = holdCode;
						closeTodayRecord.mMarketCode = holdMarket;
						closeRecord.mStockCode = holdCode;
						closeRecord.mMarketCode = holdMarket;
						openRecord.mStockCode = holdCode;
						openRecord.mMarketCode = holdMarket;
						if(PbTradeData.IsTradeMarketSupportPingJin(record.mMarketCode))
						{
							String gd="2";
							char flag = '2';
							gd = jsonData.getAsString("503");
							if(gd!=null)
								flag=gd.charAt(0);
							boolean JYFlag=false;
							if(flag=='2') JYFlag=false;
							else if(flag=='1') JYFlag=true;

							if(JYFlag)
							{
								boolean isLong = PbSTD.StringToValue(jsonData.getAsString("112")) == 0;

								closeTodayRecord.mWTPrice = record.mWTPrice;
								openRecord.mWTPrice = record.mWTPrice;

								String hdkysl = jsonData.getAsString("137");
								if (hdkysl.equalsIgnoreCase("-99999999"))
								{
									int djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(holdCode, holdMarket, isLong, 0);
									int kysl = (int) PbSTD.StringToValue(jsonData.getAsString("135")) - djsl;
									if (kysl < 0)
									{
										kysl = 0;
									}
									hdkysl = PbSTD.IntToString(kysl);
								}
								closeTodayQty = (int) PbSTD.StringToValue(hdkysl);

								closeTodayRecord.mKPBZ = '2';
								closeTodayRecord.mMMLB = record.mMMLB;
								openRecord.mKPBZ = record.mKPBZ;
								openRecord.mMMLB = record.mMMLB;

								closeTodayRecord.mGDZH = record.mGDZH;
								closeTodayRecord.mXWH = record.mXWH;
								closeTodayRecord.mSJType = record.mSJType;

								openRecord.mGDZH = record.mGDZH;
								openRecord.mXWH = record.mXWH;
								openRecord.mSJType = record.mSJType;
							}
							else
							{
								boolean isLong = PbSTD.StringToValue(jsonData.getAsString("112")) == 0;

								closeRecord.mWTPrice = record.mWTPrice;
								openRecord.mWTPrice = record.mWTPrice;

								String hdkysl = jsonData.getAsString("137");
								if (hdkysl.equalsIgnoreCase("-99999999"))
								{
									int djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(holdCode, holdMarket, isLong, 0);
									int kysl = (int) PbSTD.StringToValue(jsonData.getAsString("135")) - djsl;
									if (kysl < 0)
									{
										kysl = 0;
									}
									hdkysl = PbSTD.IntToString(kysl);
								}
								closeQty = (int) PbSTD.StringToValue(hdkysl);

								closeRecord.mKPBZ = '1';
								closeRecord.mMMLB = record.mMMLB;
								openRecord.mKPBZ = record.mKPBZ;
								openRecord.mMMLB = record.mMMLB;

								closeRecord.mGDZH = record.mGDZH;
								closeRecord.mXWH = record.mXWH;
								closeRecord.mSJType = record.mSJType;

								openRecord.mGDZH = record.mGDZH;
								openRecord.mXWH = record.mXWH;
								openRecord.mSJType = record.mSJType;
							}

						}
						else
						{
							boolean isLong = PbSTD.StringToValue(jsonData.getAsString("112")) == 0;

							closeRecord.mWTPrice = record.mWTPrice;
							openRecord.mWTPrice = record.mWTPrice;

							String hdkysl = jsonData.getAsString("137");
							if (hdkysl.equalsIgnoreCase("-99999999"))
							{
								int djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(holdCode, holdMarket, isLong, 0);
								int kysl = (int) PbSTD.StringToValue(jsonData.getAsString("135")) - djsl;
								if (kysl < 0)
								{
									kysl = 0;
								}
								hdkysl = PbSTD.IntToString(kysl);
							}
							closeQty = (int) PbSTD.StringToValue(hdkysl);

							closeRecord.mKPBZ = '1';
							closeRecord.mMMLB = record.mMMLB;
							openRecord.mKPBZ = record.mKPBZ;
							openRecord.mMMLB = record.mMMLB;

							closeRecord.mGDZH = record.mGDZH;
							closeRecord.mXWH = record.mXWH;
							closeRecord.mSJType = record.mSJType;

							openRecord.mGDZH = record.mGDZH;
							openRecord.mXWH = record.mXWH;
							openRecord.mSJType = record.mSJType;
						}
						matched = true;
					}
				}           //遍历用户持仓
				if (!matched)
				{
					openRecord.mStockCode = record.mStockCode;
					openRecord.mMarketCode = record.mMarketCode;
					openRecord.mWTSL = record.mWTSL;
					openRecord.mWTPrice = record.mWTPrice;
					openRecord.mKPBZ = record.mKPBZ;
					openRecord.mMMLB = record.mMMLB;
					openRecord.mGDZH = record.mGDZH;
					openRecord.mXWH = record.mXWH;
					openRecord.mSJType = record.mSJType;
				}
			}

		}
		// Same allocation as splitRecords; for example, T=4 with CT=0 and C=6 gives 0/4/0.
		int abtotalQty = (int) PbSTD.StringToValue(record.mWTSL);

		if(abtotalQty < closeTodayQty + closeQty)
		{
			if(abtotalQty > closeTodayQty)
			{
				closeQty = abtotalQty - closeTodayQty;
				openQty = 0;
			}
			else
			{
				closeTodayQty = abtotalQty;
				closeQty = 0;
				openQty = 0;
			}
		}
		else
		{
			openQty = abtotalQty - closeTodayQty - closeQty;
		}

		closeTodayRecord.mWTSL = String.valueOf(closeTodayQty);
		closeRecord.mWTSL = String.valueOf(closeQty);
		openRecord.mWTSL = String.valueOf(openQty);
	}

	/**
	 * The flag is '1' only for price type 9. setOrderPrice never produces 9, since it only yields
	 * 0, 1, 2, 3 or -1.
	 */
	private char getAutoFlagForQh()
	{
		char flag = '0';
		if(priceTypeIndex == 9)
			flag = '1';
		return flag;
	}
	/**
	 * Path for market "7". The split size comes from defaultSplitCounts under "7", which must be
	 * present; unboxing a missing entry throws. With size 0, or a size not below the quantity, one
	 * request carries all of orderQty. Otherwise chunks of that size are sent; for example, 7 with
	 * size 3 sends 3, 3 and 1. ContractID is sent as it stands, without conversion to a trade
	 * code.
	 */
	private void submitSplitOrder()
	{
		if(tradeData != null)
		{
			String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID,stockRecord.GroupOffset);
			String shareholderCode = tradeData.GetGDZHFromMarket(tradeMarket);
			String seatCode = tradeData.GetXWHFromMarket(tradeMarket);
			int chaiDanNum = defaultSplitCounts.get("7").intValue();
			int qty = PbSTD.StringToInt(orderQty);
			if(chaiDanNum <= 0 || chaiDanNum >= qty)
			{
				// Only the unsplit request stores its number in requestIds[1], so only that reply
				// reaches messageHandler's entrust-number and retry branch.
				requestIds[1] = PbJYDataManager.getInstance().Request_WT(tradeData.cid,primaryRequestId, secondaryRequestId, tradeMarket, stockRecord.ContractID, buySellFlag, orderFlagCode, orderQty, orderPrice, shareholderCode, seatCode,0,getAutoFlag());
				String marketKeyEx = MarketTypeUtil.getMarketKey(this.stockRecord.MarketID,this.stockRecord.GroupFlag);

				PbRequestItem item = new PbRequestItem(requestIds[1], marketKeyEx);
				QuickTradeManager.getInstance().addRequest(item);
			}
			else
			{
				if(splitRequestIds == null)
				{
					splitRequestIds = new ArrayList<Integer>();
				}
				splitRequestIds.clear();
				while (qty > 0)
				{
					int value = 0;
					if(qty > chaiDanNum)
					{
						value = chaiDanNum;
					}
					else
					{
						value = qty;
					}
					qty -= value;
					String valueStr = PbSTD.IntToString(value);
					int requestId = PbJYDataManager.getInstance().Request_WT(tradeData.cid, primaryRequestId, secondaryRequestId, tradeMarket, stockRecord.ContractID, buySellFlag, orderFlagCode, valueStr, orderPrice, shareholderCode, seatCode,0,getAutoFlag());

					String marketKeyEs = MarketTypeUtil.getMarketKey(this.stockRecord.MarketID,this.stockRecord.GroupFlag);
					PbRequestItem item = new PbRequestItem(requestId, marketKeyEs);
					// Every request, single or chunk, is registered with QuickTradeManager under
					// the market key.
					QuickTradeManager.getInstance().addRequest(item);
					try
					{
						// Waits the account's m_wtIntervalTime between chunks. The sleep blocks
						// the thread that runs the confirm button's click handler.
						Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(tradeData.cid).m_wtIntervalTime);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}

				}
			}
		}
	}
	/**
	 * Same rule as getAutoFlagForQh: '1' only for code 9.
	 */
	private char getAutoFlag()
	{
		char flag = '0';
        if(priceTypeIndex == 9)
            flag = '1';
		return flag;
	}
	/**
	 * Market "6" version of submitSplitOrder. The split size comes from defaultSplitCounts under
	 * "6", autoCloseFlag turns the auto flag to 1, and getPriceTypeCode supplies the price-type
	 * character, so market-order types and FOK are sent with the order.
	 */
	private void submitSplitOrderWithFlag()
	{
		if(tradeData != null)
		{
			String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID,stockRecord.GroupOffset);
			String shareholderCode = tradeData.GetGDZHFromMarket(tradeMarket);
			String seatCode = tradeData.GetXWHFromMarket(tradeMarket);
			int autoFlag = 0;
			if(autoCloseFlag)
			{
				autoFlag = 1;
			}
			int chaiDanNum = 0;

			chaiDanNum = defaultSplitCounts.get("6").intValue();
			int qty = PbSTD.StringToInt(orderQty);
			if(chaiDanNum <= 0 || chaiDanNum >= qty)
			{
				requestIds[1] = PbJYDataManager.getInstance().Request_WT(tradeData.cid, primaryRequestId, secondaryRequestId, tradeMarket, stockRecord.ContractID, buySellFlag, orderFlagCode, orderQty, orderPrice, shareholderCode, seatCode,autoFlag,getPriceTypeCode());
				String marketKeyEx = MarketTypeUtil.getMarketKey(this.stockRecord.MarketID,this.stockRecord.GroupFlag);

				PbRequestItem item = new PbRequestItem(requestIds[1], marketKeyEx);
				QuickTradeManager.getInstance().addRequest(item);
			}
			else
			{
				if(splitRequestIds == null)
				{
					splitRequestIds = new ArrayList<Integer>();
				}

				splitRequestIds.clear();

				while (qty > 0)
				{
					int value = 0;
					if(qty > chaiDanNum)
					{
						value = chaiDanNum;
					}
					else
					{
						value = qty;
					}
					qty -= value;
					String valueStr = PbSTD.IntToString(value);
					int requestId = PbJYDataManager.getInstance().Request_WT(tradeData.cid, primaryRequestId, secondaryRequestId, tradeMarket, stockRecord.ContractID, buySellFlag, orderFlagCode, valueStr, orderPrice, shareholderCode, seatCode,autoFlag,getPriceTypeCode());

					String marketKeyEs = MarketTypeUtil.getMarketKey(this.stockRecord.MarketID,this.stockRecord.GroupFlag);
					PbRequestItem item = new PbRequestItem(requestId, marketKeyEs);
					QuickTradeManager.getInstance().addRequest(item);
					try
					{
						Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(tradeData.cid).m_wtIntervalTime);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}

				}
			}
		}
	}
	/**
	 * Path for market "8": one request with no splitting, with the contract mapped to its trade
	 * code by GetTradeCodeFromHQCode. FOK replaces both the execution tactics and the time limit
	 * with the OrderFlags FOK pair; the other trailing arguments are fixed.
	 */
	private void submitSingleOrder()
	{
		if(tradeData != null)
		{
			String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID,stockRecord.GroupOffset);
			String shareholderCode = tradeData.GetGDZHFromMarket(tradeMarket);
			String seatCode = tradeData.GetXWHFromMarket(tradeMarket);
			String stockCode = tradeData.GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);
			char fokExecuteTactics = OrderFlags.DEFAULT_EXECUTE_TACTICS;
			char fokTimeLimit = OrderFlags.DEFAULT_TIME_LIMIT;
			if(fok)
			{
				fokExecuteTactics = OrderFlags.FOK_EXECUTE_TACTICS;
				fokTimeLimit = OrderFlags.FOK_TIME_LIMIT;
			}
			requestIds[1] = PbJYDataManager.getInstance().Request_WT(tradeData.cid, primaryRequestId, secondaryRequestId, tradeMarket, stockCode, buySellFlag, orderFlagCode, orderQty, orderPrice, shareholderCode, seatCode,0,getAutoFlagForQh(),'2',fokExecuteTactics,fokTimeLimit,'1',"0");
			// registered as the other order paths do, so the page that gets the reply tells it
			QuickTradeManager.getInstance().addRequest(new PbRequestItem(requestIds[1], MarketTypeUtil.getMarketKey(stockRecord.MarketID, stockRecord.GroupFlag)));
		}
	}

	/**
	 * Maps the selected price type to the character sent with market "6" orders. The market-order
	 * codes take precedence, and 'q' is used only when FOK is on and the type is none of them. For
	 * example, code 1 with FOK gives 'q', code 5 with FOK gives 'o', and a limit price without FOK
	 * gives '0'.
	 */
	private char getPriceTypeCode()
	{
		char flag = '0';
        if(priceTypeIndex == 5)   flag = 'o';
        else if(priceTypeIndex == 6)  flag = 'p';
        else if(priceTypeIndex == 7) flag = 'r';
		else if(priceTypeIndex == 15) flag = 's';
		else if(priceTypeIndex == 16) flag = 't';
		else if(priceTypeIndex == 17) flag = 'u';
		else if(priceTypeIndex == 18) flag = 'v';
		else if(priceTypeIndex == 19) flag = 'w';
        else if(fok) flag = 'q';
		return flag;
	}

	/**
	 * Dispatches by view identity. The submit button maps buy to 100 and sell to 101, while the
	 * two close buttons send 102 and 103 whatever buy is.
	 */
	@Override
	public void onClick(View v)
	{
		if(v == closeButton)
		{
			close();
		}
		else if(v == refreshButton)
		{
			requestHoldStock(null, null);
		}
		else if(v == submitButton)
		{
            if(buy)
            {
                submitOrder(100);
            }
            else
            {
                submitOrder(101);
            }
		}
		else if(v == sellCloseButton)
		{
			submitOrder(102);
		}
		else if(v == buyCloseButton)
		{
			submitOrder(103);
		}
		else if(v == priceUpButton)
		{
			if(stockRecord != null)
			{
				String priceValue;
				// Stepping from a selected price type starts from the buy-side quote ('0')
				// whatever the dialog's direction, and it stops if that quote is empty. The
				// stepped number replaces the label, and priceTypeIndex becomes -1, so later taps
				// step the typed value.
				if(priceTypeIndex != -1)
				{
					priceValue = getOrderPriceText('0');
					if(priceValue.isEmpty())
					{
						return;
					}
				}
				else
				{
					priceValue = priceEdit.getText().toString();
				}

				priceValue = QuoteFormatter.adjustAndFormat(priceValue, priceStep, true, priceDecimals);
				priceEdit.setText(priceValue);
				priceTypeIndex = -1;
			}
		}
		else if(v == priceDownButton)
		{
			if(stockRecord != null)
			{
				String priceValue;
				if(priceTypeIndex != -1)
				{
					priceValue = getOrderPriceText('0');
					if(priceValue.isEmpty())
					{
						return;
					}
				}
				else
				{
					priceValue = priceEdit.getText().toString();
				}

				priceValue = QuoteFormatter.adjustAndFormat(priceValue, priceStep, false, priceDecimals);
				priceEdit.setText(priceValue);
				priceTypeIndex = -1;
			}
		}
		else if(v == plusButton)
		{
			if(stockRecord != null)
			{
				// The text is parsed as an int, with a fallback to a double truncated toward zero;
				// "2.7" becomes 2, then 3 with a step of 1. Only the first parse is inside the try
				// block, so non-numeric text makes Double.parseDouble throw. An empty box is left
				// as it is.
				String text = quantityEdit.getText().toString();
				if(text.length() > 0)
				{
				    int value = 0;
				    try{
                        value = Integer.parseInt(text);
                    }catch (Exception e)
                    {
                        value = (int) Double.parseDouble(text);
                    }

					value = value + quantityStep;
					text = String.valueOf(value);
					quantityEdit.setText(text);
				}
			}
		}
		else if(v == minusButton)
		{
			if(stockRecord != null)
			{
				String text = quantityEdit.getText().toString();
				if(text.length() > 0)
				{
				    int value = 0;

				    try{
                        value = Integer.parseInt(text);
                    }catch (Exception e)
                    {
                        value = (int) Double.parseDouble(text);
                    }
					// A negative value resets to 0. Otherwise one step is subtracted and the
					// result floored at 0, so 0 stays 0.
					if(value < 0)
					{
						text = "0";
						quantityEdit.setText(text);
					}
					else
					{
						value = value - quantityStep;
						if(value < 0)
						{
							value = 0;
						}
						text = String.valueOf(value);
						quantityEdit.setText(text);
					}
				}
			}
		}
	}

	/**
	 * Receives messages for listener 802400. Message 1000 carries a JSON reply identified by
	 * requestNO and functionNO: 6014 matching requestIds[2] refreshes the holdings, and 6021 is an
	 * order reply. Message 1002 is a push: quotes from module 90000 reload prices, and functions
	 * 56005 or 56006 check pending orders. Message 10001 opens the system keyboard on the price
	 * box.
	 */
	public Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if(null == bundle ) return ;
			int moduleId = bundle.getInt("moduleId");
			int requestNO = bundle.getInt("requestNO");
			int functionNO = bundle.getInt("functionNO");
			switch(msg.what)
			{
				case 1000:
				{
					JSONObject jsonData = (JSONObject) bundle.getSerializable("jData");
					// Field "1" of the reply is read as a number; a negative value is handled as a
					// failure, and field "2" supplies the text shown.
					int jsonCode = PbSTD.StringToInt(jsonData.getAsString("1"));
					if(requestIds[2] == requestNO && functionNO == 6014)
					{
						updateHoldingViews();
					}
					else if(functionNO == 6021 && (requestNO == requestIds[1] || queuedRequestIds.size() > 0 && queuedRequestIds.contains(requestNO)))
					{
						// The reply is consumed here: a queued number is removed, or requestIds[1]
						// is set to -1, so the same number is not matched by this branch again.
						if(queuedRequestIds.size() > 0 && queuedRequestIds.contains(requestNO))
						{
							queuedRequestIds.remove(Integer.valueOf(requestNO));
						}
						else if(requestNO == requestIds[1])
						{
							requestIds[1] = -1;
						}
						else
						{
							close();
							return;
						}
						if(jsonCode < 0)
						{
							String errDes = jsonData.getAsString("2");
							AlertDialogBuilder builder = new AlertDialogBuilder(context);
							builder.create().setTitle("委托").setMessage(errDes).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();
						}
						else
						{
							JSONArray tableData = (JSONArray) jsonData.get("data");
							String entrustNum = "";
							if (tableData != null && tableData.size() > 0)
							{
								JSONObject tableRow = (JSONObject) tableData.get(0);
								if (tableRow != null)
								{
									entrustNum = tableRow.getAsString("65");
								}
							}

							String tip = String.format("委托编号：%s", entrustNum);
							Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();


							EntrustNum number = new EntrustNum();
							number.entrustNo = entrustNum;
							number.time = 0;       //发送之后开始定时查询
							// OrderRetryManager gets the module id pair before the entrust number,
							// so its follow-up requests use this dialog's ids.
							OrderRetryManager.getInstance().setParams(primaryRequestId, secondaryRequestId);
							OrderRetryManager.getInstance().scheduleRetry(number);

						}

					}   //普通委托响应
					else if (functionNO == 6021)
					{
						// Split-order replies. A failure shows a fixed message, and a success
						// takes the entrust number from the account's cached GetWT table rather
						// than from the reply. A 6021 reply that matches no known number closes
						// the dialog.
						if(splitRequestIds.size() > 0 && splitRequestIds.contains(requestNO))
						{
							splitRequestIds.remove(Integer.valueOf(requestNO));
							if (jsonCode < 0)
							{
								AlertDialogBuilder builder = new AlertDialogBuilder(context);
								builder.create().setTitle("委托").setMessage("委托失败").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
							}
							else
							{
								JSONObject resultData = PbJYDataManager.getInstance().getCurrentTradeData(tradeData.cid).GetWT();
								JSONArray tableData = (JSONArray) resultData.get("data");
								String entrustNum = "";
								if (tableData != null && tableData.size() > 0)
								{
									JSONObject tableRow = (JSONObject) tableData.get(0);
									if (tableRow != null)
									{
										entrustNum = tableRow.getAsString("65");
									}
								}
								String tip = String.format("委托编号：%s", entrustNum);
								Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							close();
							return;
						}
					}
				}
				break;
			case 1002:
				if(moduleId == 90000)
				{
					reloadQuote();
				}
				else if(functionNO == 56005)
				{
					checkOrderFilled();
				}
				else if(functionNO == 56006)
				{
					checkOrderFilled();
				}
				break;
			case 10001:
				showKeyboard(priceEdit);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};



	/**
	 * Walks the account's day-order table from GetDRWT and, for each row, the pending entries kept
	 * by QuickTradeManager. An entry matches when its entrust number equals field "65" and the
	 * row's field "63" equals stockCode, which only the direct paths set. A finished status clears
	 * the entry's selected flag. The result is true only when pendingRecords is empty at that
	 * moment, and false when either table is missing.
	 */
	public boolean checkOrderFilled()
	{
		boolean result = false;
		if(QuickTradeManager.getInstance().pendingRecords.size() == 0)
		{
			return result;
		}


		JSONObject drwtData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();

		if (drwtData == null)
		{
			return result;
		}

		JSONArray dataList = (JSONArray) drwtData.get("data");
		if(dataList == null)
		{
			return result;
		}

		for (int i = 0; i < dataList.size(); i++)
		{
			JSONObject row = (JSONObject) dataList.get(i);
			String id = row.getAsString("65");
			String code = row.getAsString("63");
			ListIterator<EntrustNum> iter = QuickTradeManager.getInstance().pendingRecords.listIterator();
			while (iter.hasNext())
			{
				EntrustNum number = iter.next();
				// Only the first matching pending entry is examined for each row; the break ends
				// the inner scan whether or not that order has finished.
				if(!id.equals(number.entrustNo) || !code.equals(stockCode))
				{
					continue;
				}
				String status = row.getAsString("156");
				if(MarketTypeUtil.isOrderFinished(status))
				{
					number.selected = false;
					if(QuickTradeManager.getInstance().pendingRecords.size() == 0)
					{
						return true;
					}
				}
				else if(!MarketTypeUtil.isOrderActive(status))
				{
				}
				break;
			}
		}

		return result;

	}

	/**
	 * Handles the custom keypad. The four price-type keys put a label in the box through
	 * setOrderPrice. Digit and point keys start a new number when the box is empty or shows a
	 * label, and append otherwise; for example, a label, then 5, then the point gives "5.". Every
	 * edit sets priceTypeIndex to -1.
	 */
	private View.OnClickListener keypadClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View btn)
		{
			switch (btn.getId())
			{
				case R.id.pb_key_fok:
					if (fok)
					{
						fok = false;
					}
					else
					{
						fok = true;
					}
					setFokMode(fok);
					break;
				case R.id.btn_price_duishoujia:
					setOrderPrice(priceTypeNames[0]);
					break;
				case R.id.btn_price_zuixinjia:
					setOrderPrice(priceTypeNames[1]);
					break;
				case R.id.btn_price_guadanjia:
					setOrderPrice(priceTypeNames[2]);
					break;
				case R.id.btn_price_chaojia:
					setOrderPrice(priceTypeNames[3]);
					break;
				case R.id.btn_price_1:
				case R.id.btn_price_4:
				case R.id.btn_price_7:
				case R.id.btn_price_2:
				case R.id.btn_price_5:
				case R.id.btn_price_8:
				case R.id.btn_price_0:
				case R.id.btn_price_3:
				case R.id.btn_price_6:
				case R.id.btn_price_9:
				{
					String value = ((Button) btn).getText().toString();
					if (priceEdit.getText().length() == 0 || priceTypeIndex != -1)
					{
						priceEdit.setText(value);
					}
					else if (value != null)
					{
						value = priceEdit.getText().toString() + value;
						priceEdit.setText(value);
					}
					priceTypeIndex = -1;
				}
				break;
				case R.id.btn_price_point:
				{
					String value = ((Button) btn).getText().toString();
					if (priceEdit.getText().length() == 0 || priceTypeIndex != -1)
					{
						priceEdit.setText(value);
					}
					else if (value != null)
					{
						value = priceEdit.getText().toString() + value;
						priceEdit.setText(value);
					}
					priceTypeIndex = -1;
				}
				break;
				// The done key only closes the keypad; the box keeps what it shows.
				case R.id.btn_price_wc:
					keypad.dismiss();
					break;

				case R.id.btn_price_del:
					//移除最后一个字符
					if (priceTypeIndex != -1)
					{
						//行情类型下，直接清空
						priceEdit.setText("");
					}
					else if (priceEdit.getText().length() > 0)
					{
						//数字键盘下，移除最后一个字符
						String priceText = priceEdit.getText().toString();
						String newPriceText = priceText.substring(0, priceText.length() - 1);
						priceEdit.setText(newPriceText);
					}
					priceTypeIndex = -1;
					break;
				// Clear empties the box, and submitOrder then refuses to send until a price is
				// entered.
				case R.id.btn_price_clear:
					priceEdit.setText("");
					priceTypeIndex = -1;
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Shows, in one confirmation, the legs that have a non-zero quantity. Each leg adds to a bit
	 * mask (close-today 4, close 2, open 1), and available counts them; close-today 3 with open 2
	 * gives mask 5 and two rows. With no leg above zero, nothing is shown. The confirm button
	 * sends the shown legs in the order close-today, close, open.
	 */
	private void confirmRecords(PbTradeLocalRecord orderInfo, String marketKey)
	{
		int times = 10;
		if(marketKey != null)
		{
			Integer t = autoCancelTimes.get(marketKey);
			if(t != null)
			{
				times = t;
			}
		}

		int available = 0;
		byte type = 0;

		// In the two-leg and one-leg cases, the confirm handler sends these copies, not the shared
		// leg records.
		PbTradeLocalRecord sprd1 = new PbTradeLocalRecord();
		PbTradeLocalRecord sprd2 = new PbTradeLocalRecord();

		int tmp = (int) PbSTD.StringToValue(closeTodayRecord.mWTSL);

		if(tmp > 0)
		{
			available++;
			type += 4;
		}

		tmp = (int) PbSTD.StringToValue(closeRecord.mWTSL);
		if(tmp > 0)
		{
			available++;
			type += 2;
		}

		tmp = (int) PbSTD.StringToValue(openRecord.mWTSL);
		if(tmp > 0)
		{
			available++;
			type += 1;
		}
		String msg1 = "";
		String msg2 = "";


		if(available == 3)
		{
			if(closeTodayRecord.mMMLB == '0')
			{
				msg1 = "买入平今";
			}
			else if(closeTodayRecord.mMMLB == '1')
			{
				msg1 = "卖出平今";
			}
			if(closeRecord.mMMLB == '0')
			{
				msg2 = "买入平仓(自动)";
			}
			else if(closeRecord.mMMLB == '1')
			{
				msg2 = "卖出平仓(自动)";
			}

			String msg3 = "";
			if(openRecord.mMMLB == '0')
			{
				msg3 = "买入开仓(自动)";
			}
			else if(openRecord.mMMLB == '1')
			{
				msg3 = "卖出开仓(自动)";
			}

			if(times > 0)
			{
				orderDialog.setCountdown(PbSTD.IntToString(times));
			}

			// All three rows show the exchange contract ID, each with its own direction text; the
			// first row's short tag is null.
			orderDialog.setTitle("委托确认").setOrderInfo(stockRecord.ContractName, stockRecord.ExchContractID, closeTodayRecord.mWTPrice, closeTodayRecord.mWTSL,null).setOrderDirection(msg1).showSecondOrder().setSecondOrderInfo(stockRecord.ContractName, stockRecord.ExchContractID, closeRecord.mWTPrice, closeRecord.mWTSL).setSecondOrderDirection(msg2).showThirdOrder().setThirdOrderInfo(stockRecord.ContractName, stockRecord.ExchContractID, openRecord.mWTPrice, openRecord.mWTSL).setThirdOrderDirection(msg3).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitRecords(closeTodayRecord);
					submitRecords(closeRecord);
					submitRecords(openRecord);
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
		}

		if(available == 2)
		{
			sprd1.clear();
			sprd2.clear();

			if(type == 6)  //平今  平仓
			{
				sprd1.copy(closeTodayRecord);
				sprd2.copy(closeRecord);
				if(closeTodayRecord.mMMLB == '0')
				{
					msg1 = "买入平今";
				}
				else if(closeTodayRecord.mMMLB == '1')
				{
					msg1 = "卖出平今";
				}
				if(closeRecord.mMMLB == '0')
				{
					msg2 = "买入平仓(自动)";
				}
				else if(closeRecord.mMMLB == '1')
				{
					msg2 = "卖出平仓(自动)";
				}
			}
			else if(type == 5) //平今  开仓
			{
				sprd1.copy(closeTodayRecord);
				sprd2.copy(openRecord);
				if(closeTodayRecord.mMMLB == '0')
				{
					msg1 = "买入平今";
				}
				else if(closeTodayRecord.mMMLB == '1')
				{
					msg1 = "卖出平今";
				}
				if(openRecord.mMMLB == '0')
				{
					msg2 = "买入开仓(自动)";
				}
				else if(openRecord.mMMLB == '1')
				{
					msg2 = "卖出开仓(自动)";
				}
			}
			else if(type == 3) //平仓  开仓
			{
				sprd1.copy(closeRecord);
				sprd2.copy(openRecord);
				if(closeRecord.mMMLB == '0')
				{
					msg1 = "买入平仓(自动)";
				}
				else if(closeRecord.mMMLB == '1')
				{
					msg1 = "卖出平仓(自动)";
				}
				if(openRecord.mMMLB == '0')
				{
					msg2 = "买入开仓(自动)";
				}
				else if(openRecord.mMMLB == '1')
				{
					msg2 = "卖出开仓(自动)";
				}
			}

			if(times > 0)
			{
				orderDialog.setCountdown(PbSTD.IntToString(times));
			}

			orderDialog.setTitle("委托确认").setOrderInfo(stockRecord.ContractName, stockRecord.ExchContractID, sprd1.mWTPrice, sprd1.mWTSL,null).setOrderDirection(msg1).showSecondOrder().setSecondOrderInfo(stockRecord.ContractName, stockRecord.ExchContractID, sprd2.mWTPrice, sprd2.mWTSL).setSecondOrderDirection(msg2).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitRecords(sprd1);
					submitRecords(sprd2);
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
		}

		if(available == 1)
		{
			sprd1.clear();

			if(type == 4)
			{
				sprd1.copy(closeTodayRecord);
				if(closeTodayRecord.mMMLB == '0')
				{
					msg1 = "买入平今";
				}
				else if(closeTodayRecord.mMMLB == '1')
				{
					msg1 = "卖出平今";
				}
			}
			else if(type == 2)
			{
				sprd1.copy(closeRecord);
				if(closeRecord.mMMLB == '0')
				{
					msg1 = "买入平仓(自动)";
				}
				else if(closeRecord.mMMLB == '1')
				{
					msg1 = "卖出平仓(自动)";
				}
			}
			else if(type == 1)
			{
				sprd1.copy(openRecord);
				if(openRecord.mMMLB == '0')
				{
					msg1 = "买入开仓(自动)";
				}
				else if(openRecord.mMMLB == '1')
				{
					msg1 = "卖出开仓(自动)";
				}
			}

			if(times > 0)
			{
				orderDialog.setCountdown(PbSTD.IntToString(times));
			}

			orderDialog.setTitle("委托确认").setOrderInfo(stockRecord.ContractName, stockRecord.ExchContractID, sprd1.mWTPrice, sprd1.mWTSL,null).setOrderDirection(msg1).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitRecords(sprd1);
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
		}
	}
	/**
	 * Sends one leg, split by the defaultSplitCounts entry for the current market key, which must
	 * be in the map. Chunks are sent with orderPrice, which the direct paths also copied into
	 * every leg's mWTPrice; an unsplit leg sends its own mWTPrice. Each request passes -1 in the
	 * first argument, where other calls pass tradeData.cid, and is registered with
	 * QuickTradeManager.
	 */
	private void submitRecords(PbTradeLocalRecord record)
	{

		int chaiDanNum = 0;
		String key = MarketTypeUtil.getMarketKey(this.stockRecord.MarketID,this.stockRecord.GroupFlag);
		chaiDanNum = defaultSplitCounts.get(key).intValue();
		int qty = PbSTD.StringToInt(record.mWTSL);

		String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID,stockRecord.GroupOffset);
		String stockCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);
		char fokExecuteTactics = OrderFlags.DEFAULT_EXECUTE_TACTICS;
		char fokTimeLimit = OrderFlags.DEFAULT_TIME_LIMIT;

		// Splits only when the size is positive and below the quantity. For example, size 2 and
		// quantity 5 send 2, 2 and 1, while size 5 sends one request of 5.
		if(chaiDanNum > 0 && chaiDanNum < qty)
		{
			while (qty > 0)
			{
				int value = 0;
				if(qty > chaiDanNum)
				{
					value = chaiDanNum;
				}
				else
				{
					value = qty;
				}
				qty -= value;
				String valueStr = PbSTD.IntToString(value);

				int requestId = PbJYDataManager.getInstance().Request_WT(
						-1,
						primaryRequestId,
						secondaryRequestId,
						tradeMarket,                  //交易市场
						stockCode,                    //交易代码
						record.mMMLB,                 //买卖类别
						record.mKPBZ,                 //开平标志
						valueStr,                     //委托数量
						orderPrice,                   //委托价格
						record.mGDZH,                 //股东账号
						record.mXWH,                  //席位号
						record.mBDFlag,
						record.mSJType,
						'2',
						fokExecuteTactics,
						fokTimeLimit,
						'1',
						"0"
				);
				PbRequestItem item = new PbRequestItem(requestId, key);
				QuickTradeManager.getInstance().addRequest(item);
				try
				{
					// Chunks wait m_wtIntervalTime between sends, blocking the thread that ran the
					// confirm click.
					Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			int requestId = PbJYDataManager.getInstance().Request_WT(-1, primaryRequestId, secondaryRequestId, tradeMarket, stockCode, record.mMMLB, record.mKPBZ, record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH,record.mBDFlag,record.mSJType,'2',fokExecuteTactics,fokTimeLimit,'1',"0");
			PbRequestItem item = new PbRequestItem(requestId, key);
			QuickTradeManager.getInstance().addRequest(item);
		}
	}


	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;

	}



}
