/*
 * Shows position entries from a JSONArray as rows with a direction icon, name, code, total and
 * available quantity, open average price and a floating profit computed from quote data. Quote
 * data is found by mapping the entry's market and code through PbTradeData to a name table item,
 * then filling a PbStockRecord from PbHQDataManager. When no item is found, the row shows "----"
 * for profit and uses 0 price decimals. Tapping a row toggles selectedPosition, redraws the list
 * and posts message 100000. Only the selected row shows a menu, whose three buttons post 100001,
 * 100002 or 100005 with the row index in arg1.
 */
package com.galrero.pbmobile.trade.adapter;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;

public class PositionListAdapter3 extends BaseAdapter {

	public Context context;
	public JSONArray dataList;
	private Handler handler;
	/**
	 * -1 means no row is selected. Only the row whose index equals this value shows its menu.
	 */
	private int selectedPosition = -1;

	public PositionListAdapter3(Context context, JSONArray list, Handler handler) {
		this.context = context;
		this.dataList = list;
		this.handler = handler;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PositionViewHolder viewHolder = null;
		if (convertView == null) {
			synchronized (this) {
				viewHolder = new PositionViewHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.pb_xh_trade_position_listview_item, null);

				viewHolder.directionIcon = (ImageView) convertView.findViewById(R.id.iv_qh_cc_fx);
				viewHolder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_qh_name);
				viewHolder.codeText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_qh_code);
				viewHolder.positionText = (TextView) convertView.findViewById(R.id.tv_qh_cc);
				viewHolder.availableText = (TextView) convertView.findViewById(R.id.tv_qh_ky);
				viewHolder.averageText = (TextView) convertView.findViewById(R.id.tv_average);
				viewHolder.floatProfitText = (TextView) convertView.findViewById(R.id.tv_fudongyingkui_up);
				viewHolder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_chicang_list_menu);
				viewHolder.quoteButton = (ImageView) convertView.findViewById(R.id.tv_cc_hangqing);
				viewHolder.closeAllButton = (ImageView) convertView.findViewById(R.id.tv_cc_quanping);
				viewHolder.reverseButton = (ImageView) convertView.findViewById(R.id.tv_cc_fanshou);
				viewHolder.itemLayout = convertView.findViewById(R.id.qq_trade_cc_layout);

				convertView.setTag(viewHolder);
			}
		} else {
			viewHolder = (PositionViewHolder) convertView.getTag();
		}

		JSONObject conditionConfig = (JSONObject) dataList.get(position);

		String contractID = conditionConfig.getAsString("63");
		String marketID = conditionConfig.getAsString("54");

		viewHolder.codeText.setText(contractID);

		// 是否是多仓 true 多仓
		boolean isLong = PbSTD.StringToValue(conditionConfig.getAsString("112")) == 0 ? true : false;

		// This record is filled only when a name table item exists. Decimals and profit read it
		// only in that case.
		PbStockRecord stockRecord = new PbStockRecord();
		StringBuffer sb = new StringBuffer();

		PbNameTableItem item = PbTradeData.GetNameTableItemFromTradeMarketAndCode(marketID, contractID);
		if (item != null) {
			PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, item.MarketID, item.ContractID, false);
		}

		String contractName = conditionConfig.getAsString("64");
		// Falls back to the contract code when the name field is missing or empty.
		if (contractName == null || contractName.isEmpty()) {
			contractName = conditionConfig.getAsString("63");
		}
		viewHolder.nameText.setText(contractName);

		// hedgeFlag stays 0 unless the market is found and isXHMarketSuppportJZ is true for it; a
		// flag of 0 selects the plain direction icon.
		boolean isXHMarketSuppportJZ = item != null && PbGlobalData.getInstance().isXHMarketSuppportJZ(item.MarketID);
		int hedgeFlag = 0;
		if (isXHMarketSuppportJZ) {

			// The type comes from "503" if present, otherwise from "1007", and defaults to 2 when
			// both are absent. Only 1 and 2 pass through to hedgeFlag. For example, a missing
			// "503" with "1007" = "1" gives hedgeFlag 1.
			int temType = 2;
			if (conditionConfig.getAsString("503") != null) {
				String strType = conditionConfig.getAsString("503");
				if (strType != null) {
					temType = PbSTD.StringToInt(strType);
				}
			} else {
				String strType = conditionConfig.getAsString("1007");
				if (strType != null) {
					temType = PbSTD.StringToInt(strType);
				}
			}

			if (temType == 2) {
				hedgeFlag = 2;
			} else if (temType == 1) {
				hedgeFlag = 1;
			}
		}

		// The cast drops any fraction, so "12.7" shows as "12". This truncated string is reused
		// for the profit quantity below.
		String positionString = String.valueOf((int) (PbSTD.StringToValue(conditionConfig.getAsString("135"))));
		viewHolder.positionText.setText(positionString);

		int decimal = 0;
		if (item != null) {
			decimal = stockRecord.PriceDecimal;
		}

		String openAverageValue = "";
		try {
			openAverageValue = conditionConfig.getAsString("136");
			// "%%" escapes the percent sign, so decimal 2 builds "%.3f", one more place than the
			// price decimals. Then "3.5" shows as "3.500".
			String formatStrPrice = String.format("%%.%df", decimal + 1);
			openAverageValue = String.format(formatStrPrice, Float.valueOf(openAverageValue));
		} catch (Exception e) {
			e.printStackTrace();
			openAverageValue = "";
		}
		viewHolder.averageText.setText(openAverageValue);

		float tempPosition = PbSTD.StringToValue(conditionConfig.getAsString("137"));
		String availablePosition = String.valueOf((int) tempPosition);
		viewHolder.availableText.setText(availablePosition);

		// The icon depends on direction (long or short) and hedgeFlag (1, 2 or other), giving six
		// possible drawables.
		Drawable hejin_qh = null;
		if (isLong) {
			switch (hedgeFlag) {
				case 1:
					hejin_qh = context.getResources().getDrawable(R.drawable.pb_duojin_qh);
					break;
				case 2:
					hejin_qh = context.getResources().getDrawable(R.drawable.pb_duozuo_qh);
					break;
				default:
					hejin_qh = context.getResources().getDrawable(R.drawable.pb_duocang_qh);
					break;
			}
		} else {
			switch (hedgeFlag) {
				case 1:
					hejin_qh = context.getResources().getDrawable(R.drawable.pb_kongjin_qh);
					break;
				case 2:
					hejin_qh = context.getResources().getDrawable(R.drawable.pb_kongzuo_qh);
					break;
				default:
					hejin_qh = context.getResources().getDrawable(R.drawable.pb_kongcang_qh);
					break;
			}
		}
		viewHolder.directionIcon.setImageDrawable(hejin_qh);

		// Profit is multiplier × price difference × quantity, with the difference taken as close −
		// open for long and open − close for short. For example, a long entry with multiplier 10,
		// open 3500, close 3520 and quantity 2 gives 10 × 20 × 2 = 400, shown as "400.00" in the
		// up color.
		if (item != null) {
			float openAverage = PbSTD.StringToValue(conditionConfig.getAsString("136"));
			int currentQuantity = (int) PbSTD.StringToValue(positionString);
			// Field "244" is truncated to an int before use as the multiplier.
			int volMultiple = (int) PbSTD.StringToValue(conditionConfig.getAsString("244"));
			float close = com.galrero.uimanager.data.format.QuoteFormatter.getFieldValue(5, stockRecord);
			double rt_yingkui;
			if (isLong)
				rt_yingkui = volMultiple * (close - openAverage) * currentQuantity;
			else
				rt_yingkui = volMultiple * (openAverage - close) * currentQuantity;
			if (rt_yingkui > 0)
				viewHolder.floatProfitText.setTextColor(com.galrero.uimanager.data.format.ColorConfig.upColor);
			else if (rt_yingkui < 0)
				viewHolder.floatProfitText.setTextColor(com.galrero.uimanager.data.format.ColorConfig.downColor);
			else if (rt_yingkui == 0)
				viewHolder.floatProfitText.setTextColor(com.galrero.uimanager.data.format.ColorConfig.flatColor);
			String strValue = String.format("%.2f", rt_yingkui);
			viewHolder.floatProfitText.setText(strValue);
		} else {
			viewHolder.floatProfitText.setText("----");
		}

		// The listener is replaced on every bind so a recycled view reports its current position.
		viewHolder.itemLayout.setOnClickListener(new PositionItemClickListener(position));

		// Button listeners are attached only for the selected row; every other row hides its menu.
		if (selectedPosition == position) {
			viewHolder.menuLayout.setVisibility(View.VISIBLE);
			viewHolder.quoteButton.setOnClickListener(new PositionButtonClickListener(position, viewHolder));
			viewHolder.closeAllButton.setOnClickListener(new PositionButtonClickListener(position, viewHolder));
			viewHolder.reverseButton.setOnClickListener(new PositionButtonClickListener(position, viewHolder));
		} else {
			viewHolder.menuLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	public static class PositionViewHolder {
		ImageView directionIcon;
		PbAutoScaleTextView nameText;
		PbAutoScaleTextView codeText;
		TextView positionText;
		TextView availableText;
		TextView averageText;
		TextView floatProfitText;

		RelativeLayout menuLayout;
		ImageView quoteButton;
		ImageView closeAllButton;
		ImageView reverseButton;
		View itemLayout;
	}

	/**
	 * Tapping the selected row clears the selection, and tapping any other row moves the selection
	 * to it. notifyDataSetChanged redraws all rows so the menu follows the selection.
	 */
	class PositionItemClickListener implements View.OnClickListener {

		private int position;

		public PositionItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			if (selectedPosition != -1 && selectedPosition == position) {
				selectedPosition = -1;
			} else {
				setSelectedPosition(position);
			}
			notifyDataSetChanged();
			if (null != handler) {
				Message msg = handler.obtainMessage();
				msg.what = 100000;
				// arg1 is the tapped index even when the tap cleared the selection, so the
				// receiver cannot tell selecting from deselecting by this message alone.
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * One class serves all three menu buttons. It tells them apart by comparing the clicked view
	 * with the holder's button fields, which works because each listener is built with the holder
	 * that owns those buttons.
	 */
	class PositionButtonClickListener implements View.OnClickListener {

		private int position;
		private PositionViewHolder holder;

		public PositionButtonClickListener(int position, PositionViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View view) {
			// A click that matches none of the three buttons posts nothing, and no message is sent
			// when the handler is null.
			if (view == holder.closeAllButton) {
				if (null != handler) {
					Message msg = handler.obtainMessage();
					msg.what = 100001;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			} else if (view == holder.reverseButton) {
				if (null != handler) {
					Message msg = handler.obtainMessage();
					msg.what = 100002;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			} else if (view == holder.quoteButton) {
				if (null != handler) {
					Message msg = handler.obtainMessage();
					msg.what = 100005;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			}
		}
	}
}
