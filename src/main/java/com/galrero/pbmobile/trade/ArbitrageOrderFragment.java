package com.galrero.pbmobile.trade;

import net.minidev.json.JSONObject;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.StockSearchPopup;
import com.galrero.pbmobile.trade.adapter.StockSearchAdapter2;
import com.galrero.pbmobile.trade.tradedetailpages.pages.lists.TradeDetailListView;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

/**
 * Order entry screen for one contract. createView builds the widgets and sets dataReady last, so
 * showOrderCounts does nothing until the whole layout is bound.
 */
public class ArbitrageOrderFragment extends BaseFragment implements View.OnClickListener,
		View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

	private TextView availableFundsLabel;
	private TextView priceLabel;
	private TextView maxQuantityView;
	private TextView buyButton2;
	private TextView sellButton;
	private TextView closeButton1;
	private TextView closeButton2;
	private TextView openBuyCount;
	private TextView openSellCount;
	private TextView closeBuyCount;
	private TextView closeSellCount;
	private TextView addNumTextOne;
	private TextView addNumTextTwo;
	private View holdRow;
	private EditText priceEdit;
	private EditText amountEdit;
	private EditText stopPriceInput;
	private EditText stopLossEdit;
	private View buyButton;
	private View addPriceView;
	private View addAmountView;
	private View limitRow;
	private View priceRow;
	private RadioGroup orderTypeGroup;
	private RadioButton futuLimitPrice;
	private RadioButton sellButton2;

	public View rootView;

	LinearLayout contentLayout;

	ViewFlipper contentFlipper;

	public PbTradeLocalRecord firstRecord;
	public PbTradeLocalRecord localCancelRecord;
	public PbTradeLocalRecord lastRecord;

	ArrayList<PbStockSearchDataItem> allSearchItems;
	ArrayList<PbStockSearchDataItem> matchedSearchItems;
	public ArrayList<String> textList;

	View buttonLayout2;

	private TextView directionView;
	private PbAutoScaleTextView contractNameText;
	private ImageView arrowIcon;
	private ArrayList<PbTradeZJRecord> zjRecords;
	private TextView bidLabel;
	private TextView askLabel;
	private TextView availableLabel;
	private TextView amountLabel;
	private TextView[] fieldLabels;
	private TextView[] fieldValues;
	private CountKeyboardPopup amountKeyboard;
	private PriceKeyboard priceKeypad;
	private View buyOpenView;
	private View customPriceView;
	private TextView balanceLabel;
	private TextView frozenLabel;
	private RadioGroup openCloseGroup;
	private RadioGroup priceTypeGroup;
	private RadioButton buyButton1;
	private RadioButton sellButton1;
	private RadioButton marketPriceButton;
	private ImageView quoteDetailView;
	private StockSearchPopup searchPopup;
	private TradeDetailListView detailListView;
	private ImageView fokView;
	private ArrayList<PbCodeInfo> codeList;
	private int selectedCodeIndex;
	private int[] orderCounts;

	private int currentPage = 1;
	private boolean dataReady = false;
	private PbCodeInfo currentCode = null;
	private PbStockRecord currentStock = null;

	public boolean autoPriceFlag = false;
	public boolean amountEdited = false;

	/**
	 * Only 201 and 202 are read in updateOrderButtons; any other value leaves both radio buttons
	 * and both panels as they were.
	 */
	private int buyOrderType = 201;
	/**
	 * applyRecordLayout resets this to 203 whenever a record outside the spot market is shown.
	 */
	private int openOrderType = 203;

	public int panelType = 1;

	/**
	 * Upper bound used by this screen; nothing shown here reads it.
	 */
	int maxCount = 25;

	/**
	 * -1 means no order mode is chosen; the price field's touch handler re-applies only values 0
	 * to 2.
	 */
	private int allMountOrderType = -1;
	private boolean chaoYiMode = false;

	// Keeps the cursor at the end of the text after every change.
	class CursorEndWatcher implements TextWatcher {
		private EditText editText;
		private TextView labelView;

		public CursorEndWatcher(EditText editText, TextView labelView) {
			this.editText = editText;
			this.labelView = labelView;
		}

		@Override
		public void afterTextChanged(Editable s) {
			int length = editText.getText().length();
			editText.setSelection(length);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}

	@Override
	public View createView() {
		// The view is inflated with a null parent, so the layout's root parameters are not applied
		// until the host attaches it.
		rootView = hostActivity.getLayoutInflater().inflate(R.layout.pb_jy_gjs_order_frag, null);

		directionView = (TextView)rootView.findViewById(R.id.gjs_jy_option_choose);
		directionView.setOnClickListener(this);
		
		contractNameText = (PbAutoScaleTextView)rootView.findViewById(R.id.gjs_jy_tv_stock_name);

		orderTypeGroup = (RadioGroup)rootView.findViewById(R.id.pb_gjs_xd_viewchoose);
		orderTypeGroup.setOnCheckedChangeListener(this);
		
		quoteDetailView = (ImageView)rootView.findViewById(R.id.zq_jy_iv_hq_detail);
		
		quoteDetailView.setOnClickListener(this);

		contentLayout = (LinearLayout)rootView.findViewById(R.id.qq_jy_up);

		allSearchItems = new ArrayList<PbStockSearchDataItem>();
		matchedSearchItems = new ArrayList<PbStockSearchDataItem>();
		ArrayList<PbStockSearchDataItem> cacheList = PbGlobalData.getInstance().getSearchCodeArrayByLoginType("8");
		// The step option list is keyed by "data"; when it is missing or empty the loop is skipped
		// and matchedSearchItems stays empty.
		net.minidev.json.JSONArray cfgList = (net.minidev.json.JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");
		// Keep only the searchable contracts that appear in the step option list
		if(null != cfgList && !cfgList.isEmpty())
		{
			// Each cached search item is matched once. The inner break stops a contract from being
			// added twice when several config rows share its code and market.
			for (int i = 0; i < cacheList.size(); i++)
			{
				PbStockSearchDataItem item = cacheList.get(i);
				String tradeCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(item.code,item.extcode,item.market);
				String tradeMarket = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeMarketFromHQMarket(item.market, 0);
				for(int k=0; k<cfgList.size(); k++)
				{
					JSONObject fileContent = (JSONObject)cfgList.get(k);
					String dealMarket = fileContent.getAsString("54");
					     // Codes and markets are compared ignoring case. The quote code is
					     // converted to the trade code before it is compared with the config
					     // value.
					     if(tradeCode.equalsIgnoreCase(fileContent.getAsString("63"))&&tradeMarket.equalsIgnoreCase(dealMarket))
					{
						matchedSearchItems.add(item);
						break;
					}
				}
			}
		}
		
		// The adapter is built but not kept, so only its constructor's effect on the lists and
		// handler remains.
		new StockSearchAdapter2(hostActivity, allSearchItems, matchedSearchItems, messageHandler);
		
		getResources().getDimensionPixelSize(R.dimen.pb_trade_search_result_item_height);

		arrowIcon = (ImageView)rootView.findViewById(R.id.gjs_option_clear);
		arrowIcon.setOnClickListener(this);

		buyButton = rootView.findViewById(R.id.qq_reduceprice);
		buyButton.setOnClickListener(this);

		addPriceView = rootView.findViewById(R.id.qq_addprice);
		addPriceView.setOnClickListener(this);

		addAmountView = rootView.findViewById(R.id.qq_addamount);
		addAmountView.setOnClickListener(this);

		limitRow = rootView.findViewById(R.id.qq_reduceamount);
		limitRow.setOnClickListener(this);

		priceLabel = (TextView)rootView.findViewById(R.id.zqdownmin);
		maxQuantityView = (TextView)rootView.findViewById(R.id.zqupmin);
		availableFundsLabel = (TextView)rootView.findViewById(R.id.tv_pb_jy_type_choose);

		priceEdit = (EditText)rootView.findViewById(R.id.pb_qq_price);
		amountEdit = (EditText)rootView.findViewById(R.id.pb_qq_amount);
		buyButton2 = (TextView)rootView.findViewById(R.id.pb_kbuy_tv);
		sellButton = (TextView)rootView.findViewById(R.id.pb_ksell_tv);
		closeButton1 = (TextView)rootView.findViewById(R.id.pb_kbuyp_tv);
		closeButton2 = (TextView)rootView.findViewById(R.id.pb_ksellp_tv);

		openBuyCount = (TextView)rootView.findViewById(R.id.qh_jy_max_buy_amount);
		openSellCount = (TextView)rootView.findViewById(R.id.qh_jy_max_sell_amount);
		closeBuyCount = (TextView)rootView.findViewById(R.id.qh_jy_max_buyping_amount);
		closeSellCount = (TextView)rootView.findViewById(R.id.qh_jy_max_sellping_amount);

		stopPriceInput = (EditText)rootView.findViewById(R.id.pb_zy);
		stopLossEdit = (EditText)rootView.findViewById(R.id.pb_zs);
		
		buyOpenView = rootView.findViewById(R.id.order_buy_in_open);
		buyOpenView.setOnClickListener(this);

		customPriceView = rootView.findViewById(R.id.order_sell_in_open);
		customPriceView.setOnClickListener(this);

		balanceLabel = (TextView)rootView.findViewById(R.id.tv_order_buy_open);
		frozenLabel = (TextView)rootView.findViewById(R.id.tv_order_sell_open);

		addNumTextOne = (TextView)rootView.findViewById(R.id.zqupmin2);
		addNumTextTwo = (TextView)rootView.findViewById(R.id.zqdownmin2);
		
		buttonLayout2 = rootView.findViewById(R.id.jy_laybtn2);

		openCloseGroup = (RadioGroup)rootView.findViewById(R.id.pb_gjs_xd_xh_viewchoose);
		openCloseGroup.setOnCheckedChangeListener(this);
		buyButton1 = (RadioButton)rootView.findViewById(R.id.pb_gjs_xhmr_radio);
		sellButton1 = (RadioButton)rootView.findViewById(R.id.pb_gjs_xhmc_radio);

		priceTypeGroup = (RadioGroup)rootView.findViewById(R.id.pb_gjs_xd_yq_viewchoose);
		priceTypeGroup.setOnCheckedChangeListener(this);

		marketPriceButton = (RadioButton)rootView.findViewById(R.id.pb_gjs_yqzd_radio);
		futuLimitPrice = (RadioButton)rootView.findViewById(R.id.pb_gjs_wd_radio);
		sellButton2 = (RadioButton)rootView.findViewById(R.id.pb_gjs_cc_radio);

		priceRow = rootView.findViewById(R.id.pb_jy_qq_price_type);
		priceRow.setOnClickListener(this);
		fokView = (ImageView)rootView.findViewById(R.id.pb_order_fok);

		// holdRow and priceRow refer to the same view id, so both name the same widget.
		holdRow = rootView.findViewById(R.id.pb_jy_qq_price_type);

		contentFlipper = (ViewFlipper)rootView.findViewById(R.id.pb_qq_xd_flipper);
		contentFlipper.setOnTouchListener(this);
		contentFlipper.setLongClickable(true);

		// detailListView is reused if it already exists, but it is still added to a flipper that
		// was just inflated.
		if (detailListView == null)
		{
			detailListView = new TradeDetailListView(hostActivity, messageHandler);
		}
		contentFlipper.addView(detailListView);

		bidLabel = (TextView)rootView.findViewById(R.id.pb_jy_zq_zzc);
		askLabel = (TextView)rootView.findViewById(R.id.pb_jy_zq_zzc_amount);
		availableLabel = (TextView)rootView.findViewById(R.id.pb_jy_zq_ky);
		amountLabel = (TextView)rootView.findViewById(R.id.pb_jy_zq_ky_amount);

		fieldLabels = new TextView[]{bidLabel, availableLabel};
		fieldValues = new TextView[]{askLabel, amountLabel};

		// handler must be set before the init calls below, because they may post through it.
		handler = messageHandler;
		
		initLayout();

		bindEditTouchListeners();
		
		clearHoldCounts();
		
		refreshPositionLabels();

		resetOrderForm();
		
		// Set last, so that showOrderCounts calls made during setup are ignored.
		dataReady = true;
		
		return rootView;
	}

	private void loadGoldCodes() {
		codeList = new ArrayList<PbCodeInfo>();
		codeList.addAll(PbGlobalData.getInstance().getGoldHY());
	}
	
	public void hideKeyboard(EditText v) {
		InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(
										hostActivity.INPUT_METHOD_SERVICE);
        // isActive() is checked first so the hide call is made only while the input method is
        // active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}

	public void showSearchPopup() {
		if (searchPopup == null) {
			searchPopup = new StockSearchPopup(hostActivity, this, messageHandler);
		}
		// The last chosen index is restored each time the popup opens. A popup built earlier is
		// reused, not recreated.
		searchPopup.setSelection(selectedCodeIndex);
		searchPopup.getPopupWindow(true).showAsDropDown(directionView, 0, 0);
	}

	private void bindEditTouchListeners() {
		priceEdit.addTextChangedListener(new CursorEndWatcher(priceEdit, null));
		priceEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// TYPE_NULL stops the system keyboard from opening, so the custom keypad below
					// is the only input.
					priceEdit.setInputType(InputType.TYPE_NULL);
					priceEdit.setHorizontallyScrolling(false);
					priceEdit.setMaxLines(5);
					hideKeyboard(priceEdit);
					
					// The keypad is built on the first tap. Later taps only sync it with the
					// current text.
					if (priceKeypad == null) {
						priceKeypad = new PriceKeyboard(hostActivity, true, priceKeyListener, priceEdit);
						priceKeypad.hideUplay();
					} else {
						priceKeypad.syncFromEditText(priceEdit);
					}
					
					// Re-apply the order mode without losing the current flag
					if (allMountOrderType >= 0 && allMountOrderType <= 2) {
						// setOrderModeIndex may change chaoYiMode, so its value is saved and put
						// back after the call.
						boolean chaoJiaFlag = chaoYiMode;
						setOrderModeIndex(allMountOrderType);
						chaoYiMode = chaoJiaFlag;
					}
					priceKeypad.setOutsideTouchable(true);
					priceKeypad.setFocusable(false);
					priceKeypad.showAtLocation(rootView.findViewById(R.id.qq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				// Returning false lets the EditText run its own touch handling too, so it still
				// takes focus and moves the cursor.
				return false;
			}
		});
		amountEdit.addTextChangedListener(new CursorEndWatcher(amountEdit, null));
		amountEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					amountEdit.setInputType(InputType.TYPE_NULL);
					hideKeyboard(amountEdit);
					if (amountKeyboard == null) {
						// Built once on the first tap. Later taps rebind the same popup to
						// amountEdit.
						amountKeyboard = new CountKeyboardPopup("7", hostActivity, priceKeyListener, amountEdit);
					} else {
						amountKeyboard.setAmountEdit(amountEdit);
					}
					amountKeyboard.setOutsideTouchable(true);
					amountKeyboard.setFocusable(false);
					amountKeyboard.showAtLocation(rootView.findViewById(R.id.qq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				return false;
			}
		});
	}

	/**
	 * Rebinds the amount keypad after resume, when it already exists. A keypad not built yet is
	 * left alone.
	 */
	private void refreshAmountKeypad() {
		if (amountKeyboard != null) {
			amountKeyboard.setAmountEdit(amountEdit);
		}
	}

	private void requestQuotes() {
		if (currentStock != null) {
			QuoteFormatter.getFieldTextOf(currentStock, 5);
			QuoteFormatter.getFieldTextOf(currentStock, 32);
		}
	}

	/**
	 * Spot records show the buy or sell choice. Others show the price type choice, with both order
	 * panels enabled and the labels set to open wording.
	 */
	private void applyRecordLayout(PbStockRecord rec) {
		if (rec == null) {
			return;
		}
		if (MarketTypeUtil.isSpotMarket(rec.MarketID, rec.GroupFlag)) {
			openCloseGroup.setVisibility(View.VISIBLE);
			priceTypeGroup.setVisibility(View.GONE);
			updateOrderButtons();
		} else {
			openCloseGroup.setVisibility(View.GONE);
			priceTypeGroup.setVisibility(View.VISIBLE);
			buyOpenView.setEnabled(true);
			customPriceView.setEnabled(true);
			buyButton2.setText(getActivity().getResources().getString(R.string.IDS_GJS_BuyOpen));
    		sellButton.setText(getActivity().getResources().getString(R.string.IDS_GJS_SellOpen));
			openOrderType = 203;
			marketPriceButton.setChecked(true);
		}
	}

	/**
	 * Only one of the two panels is enabled, matching the checked direction.
	 */
	private void updateOrderButtons() {
    	if (buyOrderType == 201) {
    		buyButton1.setChecked(true);
    		buyOpenView.setEnabled(true);
			customPriceView.setEnabled(false);
		} else if (buyOrderType == 202) {
			sellButton1.setChecked(true);
			buyOpenView.setEnabled(false);
			customPriceView.setEnabled(true);
		}
		buyButton2.setText(getActivity().getResources().getString(R.string.IDS_GJS_Buy));
		sellButton.setText(getActivity().getResources().getString(R.string.IDS_GJS_Sell));
	}

	private void initLayout() {
	}

	private void showFokFlag(boolean show) {
		if (fokView != null) {
			if (show) {
				fokView.setImageResource(R.drawable.pb_order_fok);
				fokView.setVisibility(View.VISIBLE);
			} else {
				fokView.setVisibility(View.GONE);
			}
		}
		if (priceKeypad != null) {
			priceKeypad.setFokEnabled(show);
		}
	}

	/**
	 * Unlike showFokFlag there is no null check on fokView, so this must run only after
	 * createView.
	 */
	private void showFakFlag(boolean show) {
		if (show) {
			fokView.setImageResource(R.drawable.pb_order_fak);
			fokView.setVisibility(View.VISIBLE);
		} else {
			fokView.setVisibility(View.GONE);
		}
		if (priceKeypad != null) {
			priceKeypad.setFakEnabled(show);
		}
	}
	
	/**
	 * Uses the trade data's fund list when it is not empty. Otherwise it fills that shared list
	 * from the ini config, falling back to two built-in rows, and copies the result into
	 * zjRecords.
	 */
	private void loadZjRecords(){
		/*Init Finance Lists*/
		zjRecords = new ArrayList<PbTradeZJRecord>();
		PbTradeData tData = PbJYDataManager.getInstance().getCurrentTradeData();
		if(tData != null){

			if(tData != null
					&& tData.m_ZJDataList != null
					&& tData.m_ZJDataList.size() > 0){
				zjRecords.addAll(tData.m_ZJDataList);
			} else {
				//1、文件是否存在
				boolean bGetCfgFromQs = true;
				// The "%s" is filled with an empty string, so the name is the same every time.
				String strQsFileName = String.format("qsconfig_%s.ini", "");
				int iFileSize = new PbFileService(hostActivity.getApplicationContext()).getFileSize(strQsFileName);
				// A negative size means the file is missing, and PbTradeConfig.ini is read
				// instead.
				if(iFileSize < 0){
					bGetCfgFromQs = false;
				}
				PbIniFile iniStock = new PbIniFile();
				String strFilePath = "";
				if(bGetCfgFromQs){
					strFilePath = PbGlobalData.getInstance().getPbresConfPathWithFileName(strQsFileName);
				}else{
					strFilePath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeConfig.ini");
				}
				iniStock.setFilePathAndName(hostActivity, strFilePath);
				int icount_item = iniStock.ReadInt("gold_money_wt", "icount", 0);
				for (int i = 0; i < icount_item; ++i) {

					// Items are numbered from 1, so with icount=3 the keys read are item1, item2
					// and item3.
					String info = iniStock.ReadString("gold_money_wt", String.format("item%d", i+1), "");
					if (!info.isEmpty()) {
						String title = PbSTD.GetValue(info, 1, ',');
						if (!title.isEmpty()) {
							PbTradeZJRecord zjRecord = new PbTradeZJRecord();
							zjRecord.mTitle = title;

							//Get Field Positions
							String indexString = PbSTD.GetValue(info,2,',');
							// A row without step fields is still added, keeping only its title.
							if(indexString.isEmpty()){
								tData.m_ZJDataList.add(zjRecord);
								continue;
							}
							zjRecord.mStepVaules[0] = PbSTD.StringToInt(indexString);

							indexString = PbSTD.GetValue(info,3,',');
							if(indexString.isEmpty()){
								tData.m_ZJDataList.add(zjRecord);
								continue;
							}
							zjRecord.mStepVaules[1] = PbSTD.StringToInt(indexString);

							tData.m_ZJDataList.add(zjRecord);
						}
					}
				}
				// Used only when the ini gave no usable rows. Each fallback row pairs its title
				// with one step index and -1 as the value index.
				if((tData.m_ZJDataList.size()<=0)){
					String[] titles = new String[]{"总资产", "可用资金"};
					int[] stepIndexs = new int[]{97, 93};
					int[] valueIndexs = new int[]{-1,-1};
					for (int i = 0; i < titles.length; ++i) {
						PbTradeZJRecord zjRecord = new PbTradeZJRecord();
						zjRecord.mTitle = titles[i];
						zjRecord.mStepVaules[0]=stepIndexs[i];
						zjRecord.mStepVaules[1]=valueIndexs[i];

						tData.m_ZJDataList.add(zjRecord);
					}
				}

				zjRecords.addAll(tData.m_ZJDataList);
			}
		}

	}


	@Override
	public void onVisibilityChanged(boolean isVisible) {
		super.onVisibilityChanged(isVisible);
		// Reloading runs when the view becomes hidden, not when it is shown. Popups are closed
		// only when page 2 is showing.
		if (!isVisible) {
			reloadAll();
			refreshPriceUnit();
			refreshTradeInfo();
			if (currentPage == 2) {
				dismissPopup();
			}

			requestWithdrawList((String) null, (String) null);
			refreshOrderPanel();
			subscribeQuotes(currentCode, null);
			PbJYDataManager.getInstance().setHandler(messageHandler);
		}
	}

	@Override
	public void onResume() {
		// Skipped when j() is true, but the handler is still reattached and the keyboard hidden on
		// every resume.
		if (!isHidden()) {
			reloadAll();
			refreshPriceUnit();
			refreshTradeInfo();
			applyRecordLayout(currentStock);
			requestWithdrawList((String) null, (String) null);
			refreshOrderPanel();
			subscribeQuotes(currentCode, null);
			refreshAmountKeypad();
		}
		PbJYDataManager.getInstance().setHandler(messageHandler);
		
		hideKeyboard(priceEdit);
		super.onResume();
	}

	@Override
	public void onPause() {
		dismissLoadingDialog();
		super.onPause();
	}

	public void refreshTradeInfo(){
		onContractChanged("", false, false);
		
		showOrderCounts(orderCounts);
		
		refreshFundFields();
	}
	
	/**
	 * Requires an array of at least four counts, in the order buy open, sell close, sell open, buy
	 * close. Only counts above zero update their views, so a zero leaves the old text in place.
	 */
	public void showOrderCounts(int[] mounts) {
		if (!dataReady) {
			return;
		}
		
		String descInfo = "";
		if (mounts[0] > 0) {
			descInfo += String.format("买开：%d", mounts[0]);
			String value = String.valueOf(mounts[0]);
			openBuyCount.setText(value);
		}
		if (mounts[1] > 0) {
			descInfo += String.format(" 卖平：%d", mounts[1]);
			String value = String.valueOf(mounts[1]);
			// Index 1 is shown in closeBuyCount and index 3 in closeSellCount. Keep this mapping
			// in line with the view ids when reordering.
			closeBuyCount.setText(value);
		}
		if (mounts[2] > 0) {
			descInfo += String.format(" 卖开：%d", mounts[2]);
			String value = String.valueOf(mounts[2]);
			openSellCount.setText(value);
		}
		if (mounts[3] > 0) {
			descInfo += String.format(" 买平：%d", mounts[3]);
			String value = String.valueOf(mounts[3]);
			closeSellCount.setText(value);
		}
	}

}
