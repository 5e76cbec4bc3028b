/*
 * Shows a panel of four summary quote fields and five buy and five sell levels, each with a price
 * and a volume, filled from a PbStockRecord. Either constructor inflates the layout through
 * initView, which looks up the summary views and the depth views and stores them in fields.
 * setStockRecord saves the record, then calls updateAmounts and updateDepth, which format its
 * values through QuoteFormatter into those views. clearData blanks the same views. Tapping a level
 * row sends that row's displayed price text to the Handler given to the second constructor.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;

public class PbZqTrendFiveView extends LinearLayout {
	protected Context context;
	private View trendView;
	private DisplayMetrics displayMetrics;
	/**
	 * Holds the last record passed to setStockRecord; both update methods read it and do nothing
	 * while it is null.
	 */
	private PbStockRecord stockRecord;
	public static final String TAG = PbZqTrendFiveView.class.getSimpleName();

	private TextView xjAmountView;                                                        //现价

	private TextView zsAmountView;                                                        //涨速

	private TextView ztAmountView;                                                    //涨停

	private TextView dtAmountView;                                                    //跌停
    /**
     * Only the Handler constructor creates this; with the AttributeSet constructor it stays null.
     */
    private PriceCopyClickListener clickListener;

    /**
     * Each of the four arrays holds five views, and index 0 is the row whose ids end in 1;
     * updateDepth, clearData and the click listener index into them directly.
     */
    private TextView[] buyPriceViews;                                                    //买价
    private TextView[] buyVolumeViews;                                                    //买量
    private TextView[] sellPriceViews;                                                    //卖价
    private TextView[] sellVolumeViews;                                                    //卖量

    /**
     * Receives the price messages from PriceCopyClickListener; only the second constructor sets
     * it.
     */
    private Handler handler;

	/**
	 * Used when inflated from XML; it sets neither handler nor clickListener, so findDepthViews
	 * attaches a null listener and tapping a row sends no message.
	 */
	public PbZqTrendFiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initDisplayMetrics();
		initView();
	}


	public PbZqTrendFiveView(Context context, Handler handler) {
		super(context);
		this.context = context;
        this.handler = handler;
        // The listener must exist before initView runs, because findDepthViews attaches it to the
        // rows; creating it afterwards would leave the rows with a null listener.
        clickListener = new PriceCopyClickListener();
		initDisplayMetrics();
		initView();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
	}
	
	private void initDisplayMetrics()
	{
		displayMetrics = QuoteFormatter.getDisplayMetrics(context);
	}


	public void initView() {
		// Inflated with a null root, so no layout parameters come from the XML root; lp below
		// gives the child fill-parent sizing instead.
		trendView = ((LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pb_jy_zq_five_trend_view, null);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        trendView.setLayoutParams(lp);
        // The find methods below call findViewById on this view, which searches its children, so
        // they only resolve once the inflated tree has been added here.
        addView(trendView);
		setFocusable(true);
		setFocusableInTouchMode(true);
		findAmountViews();
		findDepthViews();
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	}

	//现价、涨速、涨停、跌停
	public void findAmountViews() {

		xjAmountView = (TextView) findViewById(R.id.pb_jy_zq_xj_amount);
		zsAmountView = (TextView) findViewById(R.id.pb_jy_zq_zs_amount);
		ztAmountView = (TextView)findViewById(R.id.pb_jy_zq_zt_amount);
		dtAmountView = (TextView)findViewById(R.id.pb_jy_zq_dt_amount);
	}

	/**
     * 买卖五档
     */
    public void findDepthViews() {
        View[] buyViews = new View[5];
        View[] sellViews = new View[5];
        TextView[] sellPriceViews = new TextView[5];                                    //卖价
        TextView[] sellVolumeViews = new TextView[5];                                    //卖量
        TextView[] buyPriceViews = new TextView[5];                                        //买价
        TextView[] buyVolumeViews = new TextView[5];                                        //买量

        buyViews[0] = findViewById(R.id.buy1);
        buyViews[1] = findViewById(R.id.buy2);
        buyViews[2] = findViewById(R.id.buy3);
        buyViews[3] = findViewById(R.id.buy4);
        buyViews[4] = findViewById(R.id.buy5);

        sellViews[0] = findViewById(R.id.sell1);
        sellViews[1] = findViewById(R.id.sell2);
        sellViews[2] = findViewById(R.id.sell3);
        sellViews[3] = findViewById(R.id.sell4);
        sellViews[4] = findViewById(R.id.sell5);

        //买卖5档数据
        sellPriceViews[0] = (TextView) findViewById(R.id.maic1_price);
        sellPriceViews[1] = (TextView)findViewById(R.id.maic2_price);
        sellPriceViews[2] = (TextView)findViewById(R.id.maic3_price);
        sellPriceViews[3] = (TextView)findViewById(R.id.maic4_price);
        sellPriceViews[4] = (TextView)findViewById(R.id.maic5_price);

        sellVolumeViews[0] = (TextView)findViewById(R.id.maic1_amount);
        sellVolumeViews[1] = (TextView)findViewById(R.id.maic2_amount);
        sellVolumeViews[2] = (TextView)findViewById(R.id.maic3_amount);
        sellVolumeViews[3] = (TextView)findViewById(R.id.maic4_amount);
        sellVolumeViews[4] = (TextView)findViewById(R.id.maic5_amount);

        buyPriceViews[0] = (TextView)findViewById(R.id.maij1_price);
        buyPriceViews[1] = (TextView)findViewById(R.id.maij2_price);
        buyPriceViews[2] = (TextView)findViewById(R.id.maij3_price);
        buyPriceViews[3] = (TextView)findViewById(R.id.maij4_price);
        buyPriceViews[4] = (TextView)findViewById(R.id.maij5_price);

        buyVolumeViews[0] = (TextView)findViewById(R.id.maij1_amount);
        buyVolumeViews[1] = (TextView)findViewById(R.id.maij2_amount);
        buyVolumeViews[2] = (TextView)findViewById(R.id.maij3_amount);
        buyVolumeViews[3] = (TextView)findViewById(R.id.maij4_amount);
        buyVolumeViews[4] = (TextView)findViewById(R.id.maij5_amount);

        // The locals are filled first and then published to the fields that the update methods,
        // clearData and the listener read.
        this.sellPriceViews = sellPriceViews;
        this.sellVolumeViews = sellVolumeViews;
        this.buyPriceViews = buyPriceViews;
        this.buyVolumeViews = buyVolumeViews;

        // The whole row takes the click, not its price text view; the listener maps the row id
        // back to the matching price view.
        for (int i = 0; i < sellPriceViews.length; i++) {
            buyViews[i].setOnClickListener(clickListener);
            sellViews[i].setOnClickListener(clickListener);
        }
    }

    /**
     * A null item is stored but leaves the shown values as they were, because both updates return
     * early; use clearData to blank the panel.
     */
    public void setStockRecord(PbStockRecord item) {
        stockRecord = item;
        updateAmounts();
        updateDepth();
    }

	public void updateAmounts() {
		if (stockRecord != null)
		{
			// Each number passed to QuoteFormatter selects which record field a view shows; text
			// and color use the same number so they stay paired.
			xjAmountView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 5));
			xjAmountView.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 5));
			zsAmountView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 1));
			zsAmountView.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 1));

			ztAmountView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 70));
            ztAmountView.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 70));

			dtAmountView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 71));
            dtAmountView.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 71));
		}
	}


    public void updateDepth() {
        if (stockRecord != null) {
            String mQuantityString = new String();
            // The loop bound is the record's array length, not five, so that array must not be
            // longer than the five views here; a shorter array leaves the remaining rows with
            // their earlier text.
            for (int index = 0; index < stockRecord.HQRecord.sellPrice.length; index++) {
            	String priceText = QuoteFormatter.formatPrice(stockRecord.HQRecord.sellPrice[index], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
                sellPriceViews[index].setText(priceText);
                // The color comes from comparing this level's price with nLastClear; the buy loop
                // below uses the same comparison.
                sellPriceViews[index].setTextColor(QuoteFormatter.getColorByCompareInt(stockRecord.HQRecord.sellPrice[index], stockRecord.HQRecord.nLastClear));
                // The raw volume is divided by VolUnit before formatting, so the shown quantity is
                // in the record's units rather than the raw count.
                mQuantityString = QuoteFormatter.formatLongValue(stockRecord.HQRecord.sellVolume[index] / stockRecord.VolUnit, stockRecord.MarketID, 1, 6, false, true);
                sellVolumeViews[index].setText(mQuantityString);
                // Volumes get one fixed color whatever the price does, unlike the price cells.
                sellVolumeViews[index].setTextColor(-16777216);
            }
            for (int index = 0; index < stockRecord.HQRecord.buyPrice.length; index++) {
            	String priceText = QuoteFormatter.formatPrice(stockRecord.HQRecord.buyPrice[index], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
                buyPriceViews[index].setText(priceText);
                buyPriceViews[index].setTextColor(QuoteFormatter.getColorByCompareInt(stockRecord.HQRecord.buyPrice[index],stockRecord.HQRecord.nLastClear));
                mQuantityString = QuoteFormatter.formatLongValue(stockRecord.HQRecord.buyVolume[index] / stockRecord.VolUnit, stockRecord.MarketID, 1, 6, false, true);
                buyVolumeViews[index].setText(mQuantityString);
                buyVolumeViews[index].setTextColor(-16777216);
            }
        }
    }

    public void clearData() {
        // Summary fields get a dash placeholder while depth cells become empty, so a tap after
        // clearing sends an empty string.
        xjAmountView.setText("---");
        zsAmountView.setText("---");
        ztAmountView.setText("---");
        dtAmountView.setText("---");

        // The bound is fixed at five to match the arrays built in findDepthViews, whatever length
        // the last record's arrays had.
        for (int index = 0; index < 5; index++) {
            buyPriceViews[index].setText("");
            buyVolumeViews[index].setText("");

            sellPriceViews[index].setText("");
            sellVolumeViews[index].setText("");
        }
    }

    /**
     * Turns a tap on one of the ten depth rows into a Handler message carrying that row's current
     * price text.
     */
    class PriceCopyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The message carries what = 1 and the price string as obj; handler is non-null
            // whenever this listener exists, since both are set only by the Handler constructor.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            String priceCopy = "";
            switch (v.getId()) {
                case R.id.buy1:
                    // This copies the text shown in the view, already formatted by formatPrice,
                    // not the raw price value from the record.
                    priceCopy = buyPriceViews[0].getText().toString();
                    break;
                case R.id.buy2:
                    priceCopy = buyPriceViews[1].getText().toString();
                    break;
                case R.id.buy3:
                    priceCopy = buyPriceViews[2].getText().toString();
                    break;
                case R.id.buy4:
                    priceCopy = buyPriceViews[3].getText().toString();
                    break;
                case R.id.buy5:
                    priceCopy = buyPriceViews[4].getText().toString();
                    break;
                case R.id.sell1:
                    priceCopy = sellPriceViews[0].getText().toString();
                    break;
                case R.id.sell2:
                    priceCopy = sellPriceViews[1].getText().toString();
                    break;
                case R.id.sell3:
                    priceCopy = sellPriceViews[2].getText().toString();
                    break;
                case R.id.sell4:
                    priceCopy = sellPriceViews[3].getText().toString();
                    break;
                case R.id.sell5:
                    priceCopy = sellPriceViews[4].getText().toString();
                    break;
                // An unmatched view id still sends a message, with an empty string as its obj.
                default:
                    break;
            }
            msg.obj = priceCopy;
            handler.sendMessage(msg);
        }
    }
}
