/*
 * Shows one security's quote screen. During creation it loads a PbStockRecord for the static
 * market and code through the shared HQ data manager and looks up the header, price, indicator and
 * button views. It then writes numbered record fields, formatted by QuoteFormatter, into those
 * views, along with a trading or closed status line. The record is fetched once, so the screen
 * shows a single snapshot. Taps on the header icons show short toasts, the dropdown arrow hides or
 * shows the indicator panel, and the gesture and radio-group callbacks take no action.
 */
package com.galrero.pbmobile.stockdetail;

import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.data.format.TradingTimeUtil;

import java.util.Date;

public class PbOneStockMarketDetailActivity extends PbBaseActivity implements
		GestureDetector.OnGestureListener, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	
	private ImageView leftBackImage;
	private ImageView rightSearchImage;
	private LinearLayout middleLayout;
	private ImageView prevContractImage;
	private ImageView nextContractImage;
	private TextView middleUpText;
	private TextView statusText;
	
	private View headView;
	private View middleTvsView;
	private View dropdownView;
	
	private TextView nowPriceText;
	private TextView changeText;
	private TextView changePercentText;
	private TextView openLabel;
	private TextView highLabel;
	private TextView lowLabel;
	private TextView yearLabel;
	private TextView volumeLabel;
	private TextView turnoverLabel;
	
	private TextView openValue;
	private TextView highValue;
	private TextView lowValue;
	private TextView yearValue;
	private TextView volumeValue;
	private TextView turnoverValue;
	
	private TextView prevCloseLabel;
	private TextView amplitudeLabel;
	private TextView marketCapLabel;
	private TextView innerVolumeLabel;
	private TextView outerVolumeLabel;
	private TextView peLabel;
	private TextView orderRatioLabel;
	private TextView volumeRatioLabel;
	private TextView pbLabel;
	
	private TextView prevCloseValue;
	private TextView amplitudeValue;
	private TextView marketCapValue;
	private TextView innerVolumeValue;
	private TextView outerVolumeValue;
	private TextView peValue;
	private TextView orderRatioValue;
	private TextView volumeRatioValue;
	private TextView pbValue;
	
	private ImageView dropdownImage;

	
	/**
	 * False while the dropdown panel is visible and true while it is gone. onClick flips this flag
	 * together with the panel's visibility, so the two stay in step.
	 */
	private boolean dropdownHidden = false;

	
	private Button buyButton;
	private Button sellButton;
	private Button actionButton;
	private Button addWatchButton;
	private Button tradeButton;

	/**
	 * Filled once by updatePageName and read by every bind method, so it must be set before
	 * refreshViews runs.
	 */
	private PbStockRecord stockRecord;

	/**
	 * Static, so shared by all instances. Whatever values these hold when updatePageName runs pick
	 * the record that is loaded; changing them afterwards does not reload an open screen.
	 */
	public static String mCode = "600000";
	public static short mMarket = 1000;

	
	private ActivityHelper dataHelper;

	/**
	 * The order matters. setContentView must come before any findViewById, updatePageName must
	 * fill stockRecord before the bind methods read it, and initView must find the views before
	 * refreshViews calls setText on them.
	 */
	@Override
	public void onPreCreated() {
		super.onPreCreated();
		this.setContentView(R.layout.pb_hq_detail_one_stock_activity);
		this.updatePageName();
		this.initView();
		this.refreshViews();
	}

	/**
	 * Despite its name, this sets no page name. It creates the helper and an empty PbStockRecord,
	 * then has the HQ data manager fill that record for mMarket and mCode.
	 */
	private void updatePageName() {
		dataHelper = new ActivityHelper(this);

		stockRecord = new PbStockRecord();
		PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, mMarket, mCode, false);
		
	}

	/**
	 * Looks up the header, price, indicator and button views, then colours the three sections. The
	 * click listeners for the header icons and the dropdown arrow are registered during these
	 * lookups.
	 */
	public void initView() {
		this.findHeaderViews();
		this.findQuoteViews();
		this.findDetailViews();
		this.findButtonViews();
		this.initSectionBackgrounds();
		
	}
	
	/**
	 * Writes the loaded record into the screen in this order: status line, price block, indicator
	 * block, footer. Every step reads stockRecord and the views found by initView.
	 */
	private void refreshViews() {
		this.updateStatus();
		this.updateQuoteViews();
		this.bindIndexValues();
		this.updateFooter();
	}
	
	private void updateStatus() {
		
		// The title joins field 22 with field 10 in parentheses, both as text produced by
		// QuoteFormatter.
		String name = QuoteFormatter.getFieldTextOf(stockRecord, 22) + "("+QuoteFormatter.getFieldTextOf(stockRecord, 10)+")";
		middleUpText.setText(name);
		long hqTime = stockRecord.HQRecord.nUpdateTime;
		// Integer division drops the last five decimal digits of nUpdateTime, and the narrowed
		// result is the value the session check tests.
		boolean isTrading = TradingTimeUtil.isInTradingTime((int) (hqTime/100000),stockRecord);
		
		Date nowDate = new Date();
		int dayOfNowDate =  TradingTimeUtil.hourOfDate(nowDate);
		int minNowDate = TradingTimeUtil.minuteOfDate(nowDate);
		// Hour and minute are packed as hour*100+minute (HHMM), e.g. hour 3 and minute 45 give 345.
		int nowTime = dayOfNowDate*100+minNowDate;
		// Every branch makes statusText visible. The trading text remains only when both the quote
		// time and the current clock pass isInTradingTime; any other case ends on the closed text.
		if(isTrading){
			
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("交易中");
			// The clock time is checked against the sessions too, so a quote stamped in trading
			// hours shows the closed text when the clock lies outside every session.
			if(!TradingTimeUtil.isInTradingTime(nowTime, stockRecord)){
				statusText.setVisibility(View.VISIBLE);
				statusText.setText("闭市");
			}
		}else{
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("闭市");
		}
	}
	
	private void updateQuoteViews() {
		this.bindQuoteValues();
		this.updateOrderBook();
		this.updateTradeDetails();
	}
	
	/**
	 * Each pair fetches one numbered field as display text and sets it on the matching value view.
	 * The field number passed to QuoteFormatter is the only link between a view and its data.
	 */
	private void bindQuoteValues() {
		String val = "";
		val = QuoteFormatter.getFieldTextOf(stockRecord, 5);
		nowPriceText.setText(val);
		
		val = QuoteFormatter.getFieldTextOf(stockRecord, 32);
		changeText.setText(val);
		
		val = QuoteFormatter.getFieldTextOf(stockRecord, 24);
		changePercentText.setText(val);
		
		val = QuoteFormatter.getFieldTextOf(stockRecord, 2);
		openValue.setText(val);
		
		val = QuoteFormatter.getFieldTextOf(stockRecord, 3);
		highValue.setText(val);
		
		val = QuoteFormatter.getFieldTextOf(stockRecord, 4);
		lowValue.setText(val);
		
		val = QuoteFormatter.getFieldTextOf(stockRecord, 5);
		yearValue.setText(val);
		
		val = QuoteFormatter.getFieldTextOf(stockRecord, 6);
		volumeValue.setText(val);
		
		val = QuoteFormatter.getFieldTextOf(stockRecord, 15);
		turnoverValue.setText(val);
		
		
	}
	
	private void updateOrderBook() {
		
	}
	
	private void updateTradeDetails() {
		
	}
	
	/**
	 * Runs the indicator-block steps, with the bottom values first and then the info and side
	 * panels.
	 */
	private void bindIndexValues() {
       this.bindBottomValues();
		this.updateInfoPanel();
		this.updateSidePanel();
	}
	
	/**
	 * Fills the nine indicator value views, one numbered record field each, in the same pattern as
	 * bindQuoteValues.
	 */
	private void bindBottomValues() {
		String val = "";
		val = QuoteFormatter.getFieldTextOf(stockRecord, 1);
		prevCloseValue.setText(val);
		
		val = QuoteFormatter.getFieldTextOf(stockRecord, 25);
		amplitudeValue.setText(val);
		
		val = QuoteFormatter.getFieldTextOf(stockRecord, 85);
		marketCapValue.setText(val);
		
		val = QuoteFormatter.getFieldTextOf(stockRecord, 62);
		innerVolumeValue.setText(val);
		
		val = QuoteFormatter.getFieldTextOf(stockRecord, 75);
		outerVolumeValue.setText(val);
		
		val = QuoteFormatter.getFieldTextOf(stockRecord, 16);
		peValue.setText(val);
		
		val = QuoteFormatter.getFieldTextOf(stockRecord, 40);
		orderRatioValue.setText(val);
		
		val = QuoteFormatter.getFieldTextOf(stockRecord, 14);
		volumeRatioValue.setText(val);
		
		val = QuoteFormatter.getFieldTextOf(stockRecord, 26);
		pbValue.setText(val);
	}
	
	private void updateInfoPanel() {
		
	}
	
	private void updateSidePanel() {
		
	}
	
	private void updateFooter() {
		
	}

	/**
	 * Makes the back, search and middle areas visible. It registers this activity as the click
	 * listener for back, search and the two arrows, which are four of the IDs that onClick
	 * matches.
	 */
	private void findHeaderViews() {
		this.leftBackImage = (ImageView) findViewById(R.id.img_public_head_left_back);
		this.rightSearchImage = (ImageView) findViewById(R.id.img_public_head_right_search);
		this.middleLayout = (LinearLayout) findViewById(R.id.llayout_middle_layout);
		leftBackImage.setVisibility(View.VISIBLE);
		rightSearchImage.setVisibility(View.VISIBLE);
		middleLayout.setVisibility(View.VISIBLE);
		
		leftBackImage.setOnClickListener(this);
		rightSearchImage.setOnClickListener(this);
		
		this.prevContractImage = (ImageView)findViewById(R.id.img_llayout_middle_up_left);
		this.nextContractImage = (ImageView)findViewById(R.id.img_llayout_middle_up_right);
		this.middleUpText = (TextView)findViewById(R.id.tv_llayout_middle_up);
		// updateStatus writes the trading or closed text into this lower middle line.
		this.statusText = (TextView)findViewById(R.id.tv_llayout_middle_down);
		
		this.prevContractImage.setOnClickListener(this);
		this.nextContractImage.setOnClickListener(this);
	}
	
	private void findQuoteViews() {
		this.findPriceViews();
		this.findHeaderExtraViews();
		this.findSectionViews();
	}
	
	private void findDetailViews() {
		
		this.findIndicatorViews();
	}
	
	/**
	 * Besides finding the price block's label and value views, this attaches the click listener to
	 * the dropdown arrow, which is what lets onClick toggle the panel.
	 */
	private void findPriceViews() {
        this.nowPriceText = (TextView) this.findViewById(R.id.tv_detail_gg_now_price);
        this.changeText = (TextView) this.findViewById(R.id.tv_detail_gg_zd);
        this.changePercentText = (TextView) this.findViewById(R.id.tv_detail_gg_zdf);
        this.openLabel = (TextView) this.findViewById(R.id.tv_detail_gg_kaipan_name);
        this.highLabel = (TextView) this.findViewById(R.id.tv_detail_gg_zuigao_name);
        this.lowLabel = (TextView) this.findViewById(R.id.tv_detail_gg_zuidi_name);
        this.yearLabel = (TextView) this.findViewById(R.id.tv_detail_gg_niangjiu);
        this.volumeLabel = (TextView) this.findViewById(R.id.tv_detail_gg_cjl_name);
        this.turnoverLabel = (TextView) this.findViewById(R.id.tv_detail_gg_hsl_name);
        
        this.openValue = (TextView) this.findViewById(R.id.tv_detail_gg_kaipan_zhi);
        this.highValue = (TextView) this.findViewById(R.id.tv_detail_gg_zuigao_zhi);
        this.lowValue = (TextView) this.findViewById(R.id.tv_detail_gg_zuidi_zhi);
        this.yearValue = (TextView) this.findViewById(R.id.tv_detail_gg_niangjiuzhi);
        this.volumeValue = (TextView) this.findViewById(R.id.tv_detail_gg_cjl_zhi);
        this.turnoverValue = (TextView) this.findViewById(R.id.tv_detail_gg_hsl_zhi);
        
        this.dropdownImage = (ImageView)this.findViewById(R.id.img_detail_gg_xiala);
        
        dropdownImage.setOnClickListener(this);
	}
	
	private void findHeaderExtraViews() {
		
	}
	
	private void findSectionViews() {
		
	}
	
	/**
	 * Finds the indicator block's nine label views and nine value views; bindBottomValues later
	 * writes into the value views.
	 */
	private void findIndicatorViews() {
		 this.prevCloseLabel = (TextView) this.findViewById(R.id.tv_detail_gg_zuoshou_name);
	     this.amplitudeLabel = (TextView) this.findViewById(R.id.tv_detail_gg_zhenfu_name);
	     this.marketCapLabel = (TextView) this.findViewById(R.id.tv_detail_gg_zongshizhi_name);
	     this.innerVolumeLabel = (TextView) this.findViewById(R.id.tv_detail_gg_neipan_name);
	     this.outerVolumeLabel = (TextView) this.findViewById(R.id.tv_detail_gg_waipan_name);
         this.peLabel = (TextView) this.findViewById(R.id.tv_detail_gg_shiyinglv_name);
         this.orderRatioLabel = (TextView) this.findViewById(R.id.tv_detail_gg_weibi_name);
         this.volumeRatioLabel = (TextView) this.findViewById(R.id.tv_detail_gg_liangbi_name);
         this.pbLabel = (TextView) this.findViewById(R.id.tv_detail_gg_shijinglv_name);
         
         this.prevCloseValue = (TextView) this.findViewById(R.id.tv_detail_gg_zuoshou_zhi);
	     this.amplitudeValue = (TextView) this.findViewById(R.id.tv_detail_gg_zhenfu_zhi);
	     this.marketCapValue = (TextView) this.findViewById(R.id.tv_detail_gg_zongshizhi_zhi);
	     this.innerVolumeValue = (TextView) this.findViewById(R.id.tv_detail_gg_neipan_zhi);
	     this.outerVolumeValue = (TextView) this.findViewById(R.id.tv_detail_gg_waipan_zhi);
        this.peValue = (TextView) this.findViewById(R.id.tv_detail_gg_shiyinglv_zhi);
        this.orderRatioValue = (TextView) this.findViewById(R.id.tv_detail_gg_weibi_zhi);
        this.volumeRatioValue = (TextView) this.findViewById(R.id.tv_detail_gg_liangbi_zhi);
        this.pbValue = (TextView) this.findViewById(R.id.tv_detail_gg_shijinglv_zhi);
	}
	
	/**
	 * Finds the four footer buttons and makes them visible. No click listener is attached here, so
	 * taps on them do not reach onClick.
	 */
	private void findButtonViews() {
		this.buyButton = (Button)this.findViewById(R.id.btn_detail_buttom_buy);
		this.sellButton = (Button)this.findViewById(R.id.btn_detail_buttom_sell);
		this.addWatchButton = (Button)this.findViewById(R.id.btn_detail_buttom_add_zixuan);
		this.tradeButton = (Button)this.findViewById(R.id.btn_detail_buttom_trade);
		
		buyButton.setVisibility(View.VISIBLE);
		sellButton.setVisibility(View.VISIBLE);
		tradeButton.setVisibility(View.VISIBLE);
		addWatchButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Gives the header, the middle text block and the dropdown panel the same background, rgb(41,
	 * 180, 98). It also stores dropdownView, which onClick toggles, so this must run before the
	 * arrow can be tapped; initView calls it during onPreCreated.
	 */
	private void initSectionBackgrounds() {
		this.headView = this.findViewById(R.id.ind_pb_hq_detail_gg_head);
		this.middleTvsView = this.findViewById(R.id.ind_pb_hq_detail_gg_middle_tvs);
		this.dropdownView = this.findViewById(R.id.ind_pb_hq_detail_gg_middle_tvs_xiala);
		headView.setBackgroundColor(Color.rgb(41, 180, 98));
		middleTvsView.setBackgroundColor(Color.rgb(41, 180, 98));
		dropdownView.setBackgroundColor(Color.rgb(41, 180, 98));
	}
	

	/**
	 * Every gesture callback here either returns false or does nothing, so none of them reports a
	 * gesture as consumed.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Dispatches by view ID. The back, search, previous and next icons each show a short toast,
	 * and the dropdown arrow toggles the panel; any other ID is ignored.
	 */
	@Override
	public void onClick(View v) {
		int sid = v.getId();
		if (sid == R.id.img_public_head_left_back) {
			Toast.makeText(this, "抬头左边返回", Toast.LENGTH_SHORT).show();
		} else if (sid == R.id.img_public_head_right_search) {
			Toast.makeText(this, "抬头右边搜索", Toast.LENGTH_SHORT).show();
		} else if (sid == R.id.img_llayout_middle_up_left) {
			Toast.makeText(this, "上个合约", Toast.LENGTH_SHORT).show();
		} else if (sid == R.id.img_llayout_middle_up_right) {
			Toast.makeText(this, "下个合约", Toast.LENGTH_SHORT).show();
		} else if (sid == R.id.img_detail_gg_xiala) {
			// The first tap sets the panel to GONE, which also frees its layout space, and records
			// true. The next tap makes it VISIBLE and records false, and the two states alternate
			// from then on.
			if(dropdownHidden == false){
				//隐藏
				dropdownView.setVisibility(View.GONE);
				dropdownHidden = true;
			}else{
				//显示
				dropdownView.setVisibility(View.VISIBLE);
				dropdownHidden = false;
			}
		} 
	}

	/**
	 * Radio-group selections arrive here, but no view changes.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}

}
