/*
 * Binds a JSONArray of condition orders to list rows that show volume, stop-loss price,
 * stop-profit price and a colored status, with a modify button on each row. Each raw item holds
 * its order details as a JSON string under "conditionValue", and getOrder parses that string on
 * every call. Volume and prices come from the parsed object, while the status comes from the flag1
 * and flag3 fields of the raw item. A tap on a row's modify button is not handled here; it is
 * reported to the owner's Handler with the row position.
 */
package com.galrero.pbmobile.customui;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.pbmobile.R;

public class ConditionOrderAdapter extends BaseAdapter {

	public JSONArray items;
	public Context context;
	private SparseArray<StatusInfo> statusArray;
	private Handler handler;

	public static class ViewHolder {
		private TextView volumeView;
		private TextView statusView;
		private TextView stopLossView;
		private TextView stopProfitView;
		private Button modifyButton;
	}

	/**
	 * A new listener is created each time a row is bound, so a reused row's button always reports
	 * the position it was last bound to.
	 */
	class ItemClickListener implements View.OnClickListener {
		private int position;
		private ViewHolder holder;

		public ItemClickListener(int pos, ViewHolder ho) {
			position = pos;
			holder = ho;
		}

		@Override
		public void onClick(View v) {
			if (v == holder.modifyButton) {
				if (handler != null) {
					Message msg = handler.obtainMessage();
					// The receiver recognizes this message by what 100007 and reads the row index
					// from arg1. If there is no handler, the click is dropped.
					msg.what = 100007;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			}
		}
	}

	public ConditionOrderAdapter(Context context, JSONArray items,
			Handler handler) {
		this.context = context;
		this.items = items;
		this.handler = handler;
		statusArray = new SparseArray<StatusInfo>();
	}

	/**
	 * Returns null when the item is null or its conditionValue is missing or empty. Otherwise the
	 * string is parsed again on each call.
	 */
	public JSONObject getOrder(int position) {
		String conditionValue = "";
		JSONObject order = (JSONObject) items.get(position);
		if (order != null) {
			conditionValue = order.getAsString("conditionValue");
		}
		if (!TextUtils.isEmpty(conditionValue)) {
			return (JSONObject) JSONValue.parse(conditionValue);
		}
		return null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the parsed condition object, not the raw array element, so code that needs flag1 or
	 * flag3 must read items directly.
	 */
	@Override
	public Object getItem(int position) {

		return getOrder(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder = null;
		if (view == null) {
			synchronized (this) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.pb_zszy_dialog_item, null);
				holder.volumeView = (TextView) view
						.findViewById(R.id.tv_shuliang_value);
				holder.stopLossView = (TextView) view
						.findViewById(R.id.tv_zhisunjia_value);
				holder.stopProfitView = (TextView) view
						.findViewById(R.id.tv_zhiyingjia_value);
				holder.statusView = (TextView) view
						.findViewById(R.id.tv_zhuangtai_value);
				holder.modifyButton = (Button) view
						.findViewById(R.id.btn_modify);
				view.setTag(holder);

			}
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Each setter below only writes a field when data is present, so the fields are cleared
		// first to drop old text from a recycled row.
		holder.volumeView.setText("");
		holder.stopLossView.setText("");
		holder.stopProfitView.setText("");
		JSONObject item = getOrder(position);
		setVolume(holder, item);
		setStopPrices(holder, item);
		setStatus(holder, position);
		holder.modifyButton.setOnClickListener(new ItemClickListener(position,
				holder));
		return view;
	}

	// Maps the flag1/flag3 combination of an order to a status label and color
	private void setStatus(ViewHolder holder, int position) {
		// The branches are tested in order and the first match wins. For example, flag3 "23" with
		// flag1 "4" gives "正在申报" in pb_color1, "22" with "1" gives "运行" in pb_color3, and "27"
		// gives "异常" whatever flag1 is. Any pair not listed, such as an empty flag3 with flag1
		// other than "1", shows no text.
		int color = R.color.pb_color2;
		String status = "";

		JSONObject orderItem = (JSONObject) items.get(position);
		String flag1 = orderItem.getAsString("flag1");
		String flag3 = orderItem.getAsString("flag3");

		if ((TextUtils.isEmpty(flag3) && "1".equals(flag1))
				|| ("23".equals(flag3) && "4".equals(flag1))
				|| ("22".equals(flag3) && "3".equals(flag1))) {
			color = R.color.pb_color1;
			status = "正在申报";
		} else if (("21".equals(flag3) && "1".equals(flag1))
				|| ("22".equals(flag3) && "4".equals(flag1))
				|| ("22".equals(flag3) && "1".equals(flag1))) {
			color = R.color.pb_color3;
			status = "运行";
		} else if (("23".equals(flag3) && "3".equals(flag1))) {
			color = R.color.pb_color1;
			status = "暂停";
		} else if (("26".equals(flag3) || "27".equals(flag3) || "28"
				.equals(flag3))) {
			color = R.color.pb_color2;
			status = "异常";
		} else if (("24".equals(flag3))||("25".equals(flag3))) {
			color = R.color.pb_color1;
			status = "已触发";
		} else {
			color = R.color.pb_color1;
			status = "";
		}

		// Records the raw flags for this position, and the entry is overwritten each time the row
		// is rebound.
		StatusInfo info = new StatusInfo(flag1, flag3);
		statusArray.put(position, info);

		holder.statusView.setTextColor(context.getResources().getColor(color));
		holder.statusView.setText(status);

	}

	public static class StatusInfo {
		public String status;
		public String type;

		public StatusInfo(String flag1, String flag3) {
			this.status = flag1;
			this.type = flag3;
		}
	}

	private void setStopPrices(ViewHolder holder, JSONObject item) {
		if (item != null) {
			JSONArray conditionList = (JSONArray) item.get("ConditionList");
			if (conditionList != null) {
				// Only the first condition entry is read, so later entries have no effect on the
				// row.
				JSONObject conditionItem = (JSONObject) conditionList.get(0);
				if (conditionItem != null) {
					JSONObject positionStop = (JSONObject) conditionItem
							.get("PositionStop");
					if (positionStop != null) {
						// A missing StopLossPrice or StopProfitPrice is treated as empty.
						Object lossValue = positionStop.get("StopLossPrice");
						String stopLossPrice = lossValue == null ? "" : lossValue
								.toString().trim();
						if (!TextUtils.isEmpty(stopLossPrice)) {
							holder.stopLossView.setText(stopLossPrice);
						}

						Object profitValue = positionStop.get("StopProfitPrice");
						String stopProfitPrice = profitValue == null ? "" : profitValue
								.toString().trim();
						if (!TextUtils.isEmpty(stopProfitPrice)) {
							holder.stopProfitView.setText(stopProfitPrice);
						}
					}
				}
			}
		}
	}

	private void setVolume(ViewHolder holder, JSONObject item) {
		if (item != null) {
			JSONArray attachObject = (JSONArray) item.get("AttachObject");
			if (attachObject != null) {
				// As with the stop prices, only the first attached object's Volume is shown. It is
				// printed through toString, so a number such as 200 appears as "200".
				JSONObject attachItem = (JSONObject) attachObject.get(0);
				if (attachItem != null) {
					Object volume = attachItem.get("Volume");
					if (volume != null) {
						holder.volumeView.setText(volume.toString());
					}
				}
			}
		}
	}
}
