/*
 * Shows exercise orders held in a JSON array in a list view, one JSONObject per row. getView
 * reuses a recycled row or inflates one, with the ViewHolder kept in the view tag. It then reads
 * string-keyed fields from the object to fill the time, option name, quantity and status. The name
 * comes from a market lookup with two fallbacks. The status text, its color and whether the second
 * status view shows all derive from the same status field.
 */
package com.galrero.pbmobile.trade.adapter;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

public class OptionOrderAdapter extends BaseAdapter {

	private int selectedPosition = -1;// 选中位置
	public JSONArray items;
	public Context context;

	// 设置数据源
	public void setItems(JSONArray items) {
		this.items = items;
	}

	// 构造函数
	public OptionOrderAdapter(Context c, JSONArray items) {
		context = c;
		this.items = items;
	}

	@Override
	public int getCount() {
		// 返回数据项总数
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (null == convertView) {
			synchronized (this) {
				holder = new ViewHolder();
				LayoutInflater li = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.pb_trade_xqcd_listview_item,
						null);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.tv_xqcd_time);
				holder.optionNameText = (TextView) convertView
						.findViewById(R.id.tv_xqcd_optionname);
				holder.numText = (TextView) convertView
						.findViewById(R.id.tv_xqcd_num);
				holder.state1Text = (TextView) convertView
						.findViewById(R.id.tv_xqcd_state1);
				holder.state2Text = (TextView) convertView
						.findViewById(R.id.tv_xqcd_state2);

				convertView.setTag(holder);
			}
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// A position at or past getCount returns the view unfilled, so it keeps whatever the
		// recycled row last showed.
		if (position < getCount()) {
			JSONObject item = (JSONObject) (items.get(position));

			// 时间
			String time = item.getAsString("159");
			holder.timeText.setText(time);

			// 品种名称
			String optionCode = item.getAsString("63");
			String tradeMarket = item.getAsString("54");
			StringBuffer tradeMarketName = new StringBuffer();
			StringBuffer optionName = new StringBuffer();
			// The lookup writes its results into the two buffers. Only the name buffer feeds the
			// display here.
			PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, optionCode,
					tradeMarketName, optionName);

			String sCode = tradeMarketName.toString();
			String sName = optionName.toString();

			// The name falls back in order: the looked-up name, then the object's "64" value, then
			// the raw option code. For example, if the lookup and "64" both give empty text, the
			// row shows the "63" code.
			if (TextUtils.isEmpty(sName)) {
				sName = item.getAsString("64");
			}

			if (TextUtils.isEmpty(sName)) {
				sName = optionCode;
			}

			ArrayList<String> segment = new ArrayList<>();
			if (MarketTypeUtil.splitName(sName, segment)) {
				sName = segment.get(0) + "\n" + segment.get(1);
			}

			holder.optionNameText.setText(sName);

			// 品种份数
			String numText = item.getAsString("130");
			// Going through a number and an int cast drops any fractional part, so the quantity
			// always shows as a whole count.
			String num = PbSTD.IntToString((int) PbSTD.StringToValue(numText));
			holder.numText.setText(num);

			// 状态
			String wtzt = item.getAsString("156");
			String stateText = QuoteFormatter.getOrderStatusText(wtzt);
			holder.state1Text.setText(stateText);

			// 根据委托状态确定显示颜色
			int textColor = QuoteFormatter.getColorForSide(wtzt);
			holder.state1Text.setTextColor(textColor);

			// 按委托状态决定是否显示状态二
			if (MarketTypeUtil.showSecondState(wtzt)) {
				holder.state2Text.setVisibility(View.VISIBLE);
			} else {
				holder.state2Text.setVisibility(View.GONE);
			}

		}
		return convertView;
	}// getView()

	public static class ViewHolder {
		TextView timeText;
		TextView optionNameText;
		TextView numText;
		TextView state1Text;
		TextView state2Text;
	}
}
