/*
 * Shows option holdings in a ListView driven by PositionAdapter. setHoldData rebuilds the shared
 * PbOption list from the holdings JSON and notifies the adapter. Each row is converted by
 * buildOption, which reads the trade fields, maps the contract to its quote market and code, and
 * works out the free quantity. When a quote record with option data is available, it also adds
 * prices, expiry, remaining days and floating profit.
 */
package com.galrero.pbmobile.customui;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PositionAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeUtils;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

/**
 * 期权下单页的持仓列表: one row per entry of the holdings "data" array, in its order, so the
 * positions PositionAdapter sends to the handler index that array.
 */
public class HoldingsListView extends LinearLayout
{
	private ListView listView;
	private PositionAdapter adapter;
	private ArrayList<PbOption> options;

	public HoldingsListView(Context context, Handler handler, boolean expandEnable)
	{
		super(context);
		// The adapter gets this same list object, so setHoldData must clear and refill it rather
		// than replace it.
		options = new ArrayList<PbOption>();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.pb_jy_qh_cc_view, null);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		listView = (ListView) rootView.findViewById(R.id.pb_qq_trade_cc_listview);
		adapter = new PositionAdapter(context, options, handler, expandEnable);
		listView.setAdapter(adapter);
		addView(rootView);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setHoldData(JSONObject holdStock)
	{
		// A null object or a missing "data" array leaves the list empty, and the adapter is still
		// notified.
		options.clear();
		JSONArray holdList = holdStock == null ? null : (JSONArray) holdStock.get("data");
		if (holdList != null)
		{
			for (int i = 0; i < holdList.size(); i++)
			{
				// Each array element is cast to JSONObject, so a non-object element throws
				// ClassCastException.
				options.add(buildOption((JSONObject) holdList.get(i)));
			}
		}
		adapter.notifyDataSetChanged();
	}

	private PbOption buildOption(JSONObject jsonObject)
	{
		PbOption option = new PbOption();
		// "125" equal to 1 marks a covered holding, "112" equal to 0 a long (权利) one.
		boolean isCovered = PbSTD.StringToValue(jsonObject.getAsString("125")) == 1;
		boolean isBuy = PbSTD.StringToValue(jsonObject.getAsString("112")) == 0;
		option.setBDBZ(isCovered);
		option.setMMBZ(isBuy);
		option.setImage_three(isCovered ? R.drawable.pb_position_bei : R.drawable.pb_position_bao);
		if (isCovered)
		{
			option.setImage_one(R.drawable.pb_position_beidui);
		} else
		{
			option.setImage_one(isBuy ? R.drawable.pb_position_quanli : R.drawable.pb_position_yiwu);
		}

		String chicang = jsonObject.getAsString("135");
		// The holding is parsed to a number and truncated to an int before it is stored as text.
		option.setMchicang(PbSTD.IntToString((int) PbSTD.StringToValue(chicang)));

		String stockCode = jsonObject.getAsString("63");
		String marketCode = jsonObject.getAsString("54");
		StringBuffer hqCode = new StringBuffer();
		StringBuffer hqName = new StringBuffer();
		// The quote code and name come back through the two buffers, and the quote market comes
		// back as the return value.
		option.hqMarket = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, stockCode, hqCode, hqName);
		option.hqCode = hqCode.toString();
		option.tradeMarket = marketCode;
		option.treadeCode = stockCode;
		// The name falls back from the quote name to "64" and then to the contract code "63".
		String name = hqName.toString();
		if (name.isEmpty())
		{
			name = jsonObject.getAsString("64");
		}
		if (name == null || name.isEmpty())
		{
			name = stockCode;
		}
		option.setMname(name);

		// 仓差: "-99999999" in "137" means holding minus frozen, floored at 0.
		String cangcha = jsonObject.getAsString("137");
		if (cangcha != null && cangcha.equalsIgnoreCase("-99999999"))
		{
			// The frozen count is looked up with the same "125" covered flag. A holding of 10 with
			// 3 frozen gives 7, and with 12 frozen it is floored to 0.
			int djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(stockCode, marketCode, isBuy,
					(int) PbSTD.StringToValue(jsonObject.getAsString("125")));
			cangcha = PbSTD.IntToString(Math.max(0, (int) PbSTD.StringToValue(chicang) - djsl));
		}
		option.setMcangcha(PbSTD.IntToString((int) PbSTD.StringToValue(cangcha)));
		// Covered holdings show no margin.
		option.setBaoZJ(isCovered ? "" : jsonObject.getAsString("152"));

		String averagePrice = jsonObject.getAsString("136");
		// "----" stays unless a quote record with option data is found.
		String fudongyk = "----";
		PbStockRecord record = new PbStockRecord();
		// Without a quote record the average price is shown as received, unformatted, and no days,
		// expiry or profit are set.
		if (PbHQDataManager.getInstance().getHQData_QQ().getData(record, option.hqMarket, option.hqCode, false))
		{
			// The average price shows one more decimal than the quote, e.g. "%.5f" for PriceDecimal 4.
			String format = String.format("%%.%df", record.PriceDecimal + 1);
			option.setAverateprice(String.format(format, PbSTD.StringToValue(averagePrice)));
			option.setMlatestprice(QuoteFormatter.getFieldTextOf(record, 5));
			if (record.OptionRecord != null)
			{
				option.setImage_two(R.drawable.pb_position_qi);
				option.setmDueTime(QuoteFormatter.getFieldTextOf(record, 308));
				int days = QuoteFormatter.toDayCount(record.OptionRecord.StrikeDate);
				option.setDays(days);
				if (days > 0)
				{
					option.setMoldtime(String.format("剩余%d天", days));
				} else if (days == 0)
				{
					option.setMoldtime(isBuy ? "剩余0天" : "等待权利方行权");
				}
				// 浮动盈亏 = (现价 - 均价) × 合约单位 × 持仓, the other way round for a short holding
				fudongyk = TradeUtils.formatPrice(TradeUtils.calculateProfit(isBuy, QuoteFormatter.getFieldString(5, record),
						averagePrice, String.valueOf(record.OptionRecord.StrikeUnit), chicang), 2);
			}
		} else
		{
			option.setAverateprice(averagePrice);
		}
		option.setFudongyk(fudongyk);
		return option;
	}
}
