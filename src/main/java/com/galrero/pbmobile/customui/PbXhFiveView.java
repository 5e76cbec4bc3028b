/*
 * Shows a five-level buy and sell quote panel from an inflated layout and turns a tap on any level
 * into a message carrying that level's price text. The handler-taking constructor creates the
 * click listener before initView runs. initView inflates the layout, adds it as a child, then
 * looks up the latest, previous-close and limit fields and the five price and amount views per
 * side. initPriceViews attaches one shared listener to each of the ten row views. onClick maps the
 * tapped row id to the matching price TextView and posts its text through the handler with what
 * set to 1.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.format.QuoteFormatter;

/**
 * 现货五档买卖盘视图，点击某一档时通过 Handler 发送该档价格
 */
public class PbXhFiveView extends LinearLayout {

	public static final String TAG = PbXhFiveView.class.getSimpleName();

	protected Context context;
	private DisplayMetrics displayMetrics;

	private PriceClickListener listener;
	private Handler handler;

	public PbXhFiveView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		// The listener must exist before initView, because initPriceViews attaches it to every
		// row; created any later, the rows would receive a null listener.
		listener = new PriceClickListener();
		initMetrics();
		initView();
	}

	/**
	 * Used when the view is inflated from XML; handler and listener are not assigned here, so
	 * initPriceViews passes a null listener to the rows.
	 */
	public PbXhFiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initMetrics();
		initView();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}

	private void initMetrics() {
		displayMetrics = QuoteFormatter.getDisplayMetrics(context);
	}

	public void initView() {
		LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so the inflated view gets no layout params from a parent;
		// they are set explicitly below before the view is added.
		trendView = inflate.inflate(R.layout.pb_jy_zq_five_trend_view, null);
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		trendView.setLayoutParams(params);
		this.addView(trendView);

		setFocusable(true);
		setFocusableInTouchMode(true);
		// These lookups search this view's children, so they only find the ids once trendView has
		// been added above.
		initAmountViews();
		initPriceViews();
		setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 买卖盘5档报价的控件引用
	 */
	private TextView sellPriceViews[];
	private TextView sellAmountViews[];
	private TextView buyPriceViews[];
	private TextView buyAmountViews[];
	/**
	 * 最新
	 */
	private TextView latestAmount;
	private TextView prevCloseAmount;
	private TextView limitUpAmount;
	private TextView limitDownAmount;
	private View trendView;

	public void initAmountViews() {
		latestAmount = (TextView) this.findViewById(R.id.pb_jy_zq_xj_amount);
		prevCloseAmount = (TextView) this.findViewById(R.id.pb_jy_zq_zs_amount);
		limitUpAmount = (TextView)findViewById(R.id.pb_jy_zq_zt_amount);
		limitDownAmount = (TextView)findViewById(R.id.pb_jy_zq_dt_amount);
	}

	public void initPriceViews() {
		View buys[] = new View[5];
		buys[0] = findViewById(R.id.buy1);
		buys[1] = findViewById(R.id.buy2);
		buys[2] = findViewById(R.id.buy3);
		buys[3] = findViewById(R.id.buy4);
		buys[4] = findViewById(R.id.buy5);

		View sells[] = new View[5];
		sells[0] = findViewById(R.id.sell1);
		sells[1] = findViewById(R.id.sell2);
		sells[2] = findViewById(R.id.sell3);
		sells[3] = findViewById(R.id.sell4);
		sells[4] = findViewById(R.id.sell5);

		buyPriceViews = new TextView[5];
		buyPriceViews[0] = (TextView)findViewById(R.id.maij1_price);
		buyPriceViews[1] = (TextView)findViewById(R.id.maij2_price);
		buyPriceViews[2] = (TextView)findViewById(R.id.maij3_price);
		buyPriceViews[3] = (TextView)findViewById(R.id.maij4_price);
		buyPriceViews[4] = (TextView)findViewById(R.id.maij5_price);

		buyAmountViews = new TextView[5];
		buyAmountViews[0] = (TextView)findViewById(R.id.maij1_amount);
		buyAmountViews[1] = (TextView)findViewById(R.id.maij2_amount);
		buyAmountViews[2] = ((TextView) (findViewById(R.id.maij3_amount)));
		buyAmountViews[3] = ((TextView) (findViewById(R.id.maij4_amount)));
		buyAmountViews[4] = ((TextView) (findViewById(R.id.maij5_amount)));

		sellPriceViews = new TextView[5];
		sellPriceViews[0] = (TextView)findViewById(R.id.maic1_price);
		sellPriceViews[1] = (TextView)findViewById(R.id.maic2_price);
		sellPriceViews[2] = (TextView)findViewById(R.id.maic3_price);
		sellPriceViews[3] = (TextView)findViewById(R.id.maic4_price);
		sellPriceViews[4] = (TextView)findViewById(R.id.maic5_price);

		sellAmountViews = new TextView[5];
		sellAmountViews[0] = (TextView)findViewById(R.id.maic1_amount);
		sellAmountViews[1] = (TextView)findViewById(R.id.maic2_amount);
		sellAmountViews[2] = ((TextView) (findViewById(R.id.maic3_amount)));
		sellAmountViews[3] = ((TextView) (findViewById(R.id.maic4_amount)));
		sellAmountViews[4] = ((TextView) (findViewById(R.id.maic5_amount)));

		// Every array here holds five entries, so the sell price array's length bounds the index
		// into buys and sells alike; index 0 is level 1.
		for (int i = 0; i < sellPriceViews.length; i++) {
			buys[i].setOnClickListener(listener);
			sells[i].setOnClickListener(listener);
		}
	}

	/**
	 * Handles taps on the ten row containers rather than on the price TextViews, and reads the
	 * price from the TextView that belongs to the tapped row.
	 */
	class PriceClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Obtaining the message from the handler sets it as the target, so sendMessage below
			// delivers it on that handler's thread.
			Message msg = handler.obtainMessage();
			msg.what = 1;
			String price = "";
			// Example: tapping row buy3 reads buyPriceViews[2], the maij3_price text, so the price
			// exactly as displayed is sent as a string. An id not listed leaves price empty, and
			// the message is still sent.
			switch (v.getId()) {
				case R.id.buy1:
					price = buyPriceViews[0].getText().toString();
					break;
				case R.id.buy2:
					price = buyPriceViews[1].getText().toString();
					break;
				case R.id.buy3:
					price = buyPriceViews[2].getText().toString();
					break;
				case R.id.buy4:
					price = buyPriceViews[3].getText().toString();
					break;
				case R.id.buy5:
					price = buyPriceViews[4].getText().toString();
					break;
				case R.id.sell1:
					price = sellPriceViews[0].getText().toString();
					break;
				case R.id.sell2:
					price = sellPriceViews[1].getText().toString();
					break;
				case R.id.sell3:
					price = sellPriceViews[2].getText().toString();
					break;
				case R.id.sell4:
					price = sellPriceViews[3].getText().toString();
					break;
				case R.id.sell5:
					price = sellPriceViews[4].getText().toString();
					break;
			}
			msg.obj = price;

			handler.sendMessage(msg);
		}
	}
}
