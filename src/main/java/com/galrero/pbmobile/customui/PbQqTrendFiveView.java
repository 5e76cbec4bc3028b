/*
 * Shows a five-level order book, with five sell rows and five buy rows, each holding a price text
 * and a volume text. Construction inflates the layout, collects the row views into four parallel
 * arrays and attaches one shared click listener to all ten rows. setStockRecord stores a record
 * and redraws every row from its price and volume arrays. With the handler constructor, tapping a
 * row posts a message to that handler with what = 1 and the row's displayed price text.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Color;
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

public class PbQqTrendFiveView extends LinearLayout {

	public static final String TAG = PbQqTrendFiveView.class.getSimpleName();

	protected Context context;
	/**
	 * Shared by all ten row views; this one instance routes every tap by view id.
	 */
	private PriceClickListener clickListener;
	/**
	 * Receives the price-tap messages; only the first constructor sets it.
	 */
	private Handler handler;

    private View inflatedView;


	private DisplayMetrics displayMetrics;

	/**
	 * Last record passed to setStockRecord; updateViews does nothing while it is null.
	 */
	private PbStockRecord stockRecord;



	/**
	 * Order matters: the click listener must exist before initView, because findViews attaches
	 * clickListener to the rows.
	 */
	public PbQqTrendFiveView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		clickListener = new PriceClickListener();
		initDisplayMetrics();
		initView();
	}

    /**
     * Used when the view is declared in XML; handler and clickListener are not set here, so
     * findViews attaches a null listener to the rows.
     */
    public PbQqTrendFiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDisplayMetrics();
        initView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }



    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private void initDisplayMetrics()
	{
		displayMetrics = QuoteFormatter.getDisplayMetrics(context);
	}

	public void initView() {
        // Inflated with a null root, so the layout's own root params are not applied; MATCH_PARENT
        // params are set explicitly before it is added.
        inflatedView = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pb_jy_qq_five_trend_view,
                null);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        inflatedView.setLayoutParams(layoutParams);
		addView(inflatedView);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Must run after addView, since findViewById searches this view's children, which include
		// the inflated layout only from here on.
		findViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(params); 
	}

	public void findViews() {
		View buy1 = findViewById(R.id.buy1);
		View buy2 = findViewById(R.id.buy2);
		View buy3 = findViewById(R.id.buy3);
		View buy4 = findViewById(R.id.buy4);
		View buy5 = findViewById(R.id.buy5);

		View sell1 = findViewById(R.id.sell1);
		View sell2 = findViewById(R.id.sell2);
		View sell3 = findViewById(R.id.sell3);
		View sell4 = findViewById(R.id.sell4);
		View sell5 = findViewById(R.id.sell5);

        // Index i of each array is row i+1 on its side; the click switch and updateViews both rely
        // on this order.
        View[] arr_btm_buy = new View[] { buy1, buy2, buy3, buy4, buy5 };
        View[] arr_btm_sell = new View[] { sell1, sell2, sell3, sell4, sell5 };

        TextView[] arr_price_net_num = new TextView[]{(TextView) findViewById(R.id.maic1_price),
                (TextView) findViewById(R.id.maic2_price),
                (TextView) findViewById(R.id.maic3_price),
                (TextView) findViewById(R.id.maic4_price),
                (TextView) findViewById(R.id.maic5_price)};
        TextView[] arr_vol_net_num = new TextView[]{(TextView) findViewById(R.id.maic1_amount),
                (TextView) findViewById(R.id.maic2_amount),
                (TextView) findViewById(R.id.maic3_amount),
                (TextView) findViewById(R.id.maic4_amount),
                (TextView) findViewById(R.id.maic5_amount)};
        TextView[] arr_price_num = new TextView[]{(TextView) findViewById(R.id.maij1_price),
                (TextView) findViewById(R.id.maij2_price),
                (TextView) findViewById(R.id.maij3_price),
                (TextView) findViewById(R.id.maij4_price),
                (TextView) findViewById(R.id.maij5_price)};
        TextView[] arr_vol_num = new TextView[]{(TextView) findViewById(R.id.maij1_amount),
                (TextView) findViewById(R.id.maij2_amount),
                (TextView) findViewById(R.id.maij3_amount),
                (TextView) findViewById(R.id.maij4_amount),
                (TextView) findViewById(R.id.maij5_amount)};

		// The maic ids feed the sell arrays and the maij ids feed the buy arrays.
		sellPriceViews = arr_price_net_num;
		sellVolumeViews = arr_vol_net_num;
		buyPriceViews = arr_price_num;
		buyVolumeViews = arr_vol_num;

        // Uses the price array length of 5 to bind both the buy and the sell rows in one pass.
        for (int i = 0; i < arr_price_net_num.length; i++) {
            arr_btm_buy[i].setOnClickListener(clickListener);
            arr_btm_sell[i].setOnClickListener(clickListener);
        }

	}
	
	private TextView[] sellPriceViews;
	private TextView[] sellVolumeViews;
	private TextView[] buyPriceViews;
	private TextView[] buyVolumeViews;

	/**
	 * Redraws immediately, so it must be called on the UI thread like any other view update.
	 */
	public void setStockRecord(PbStockRecord stockRecord) {
		this.stockRecord = stockRecord;
		updateViews();
	}
	
	/**
	 * Precondition: each price and volume array in HQRecord holds at most five entries, since each
	 * index also addresses a five-element view array; fewer entries leave the remaining rows
	 * showing their old text.
	 */
	public void updateViews() {
		if (stockRecord != null) {
			String price = new String();
			String volume;
			for (int i = 0; i < stockRecord.HQRecord.sellPrice.length; i++) {
				// PriceDecimal and PriceRate from the record control how the raw price is scaled
				// and formatted.
				price = QuoteFormatter.formatPrice(stockRecord.HQRecord.sellPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
				sellPriceViews[i].setText(price);
				// Colour is chosen by comparing the raw price with HQRecord.nLastClear, not the
				// formatted text.
				sellPriceViews[i].setTextColor(QuoteFormatter.getColorByCompareInt(stockRecord.HQRecord.sellPrice[i], stockRecord.HQRecord.nLastClear));				
				// Volumes are formatted per MarketID with the fixed arguments 1 and 6, and always
				// drawn black.
				volume = QuoteFormatter.formatLongValue(stockRecord.HQRecord.sellVolume[i], stockRecord.MarketID, 1, 6, false, false);
				sellVolumeViews[i].setText(volume);
				sellVolumeViews[i].setTextColor(Color.BLACK);
			}

			// Same steps as the sell loop, applied to the buy side.
			for (int i = 0; i < stockRecord.HQRecord.buyPrice.length; i++) {
				price = QuoteFormatter.formatPrice(stockRecord.HQRecord.buyPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
				buyPriceViews[i].setText(price);
				buyPriceViews[i].setTextColor(QuoteFormatter.getColorByCompareInt(stockRecord.HQRecord.buyPrice[i], stockRecord.HQRecord.nLastClear));
				volume = QuoteFormatter.formatLongValue(stockRecord.HQRecord.buyVolume[i], stockRecord.MarketID, 1, 6, false, false);
				buyVolumeViews[i].setText(volume);
				buyVolumeViews[i].setTextColor(Color.BLACK);
			}
		}
	}

	class PriceClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Obtained from the handler so sendMessage delivers it there; the receiver tells price
			// taps apart by what = 1.
			Message msg = handler.obtainMessage();
			msg.what = 1;
			String text = "";
			// Maps the tapped row id to the same index in its side's price array and reads the
			// text currently shown, e.g. tapping sell3 sends sell row 3's price as last formatted
			// by updateViews.
			switch (v.getId()) {
			case R.id.buy1: {
				text = buyPriceViews[0].getText().toString();
			}
				break;
			case R.id.buy2: {
				text = buyPriceViews[1].getText().toString();
			}
				break;
			case R.id.buy3: {
				text = buyPriceViews[2].getText().toString();
			}
				break;
			case R.id.buy4: {
				text = buyPriceViews[3].getText().toString();
			}
				break;
			case R.id.buy5: {
				text = buyPriceViews[4].getText().toString();
			}
				break;

			case R.id.sell1: {
				text = sellPriceViews[0].getText().toString();
			}
				break;
			case R.id.sell2: {
				text = sellPriceViews[1].getText().toString();
			}
				break;
			case R.id.sell3: {
				text = sellPriceViews[2].getText().toString();
			}
				break;
			case R.id.sell4: {
				text = sellPriceViews[3].getText().toString();
			}
				break;
			case R.id.sell5: {
				text = sellPriceViews[4].getText().toString();
			}
				break;

			// Any other id sends an empty string.
			default:
				break;
			}
			msg.obj = text;
			handler.sendMessage(msg);
		}
	}

}
