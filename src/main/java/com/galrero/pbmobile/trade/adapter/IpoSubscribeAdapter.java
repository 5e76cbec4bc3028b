/*
 * Shows a JSONArray of subscription entries as list rows with a checkbox, name, code, price,
 * maximum quantity and a computed subscribe quantity. Each row's checkbox writes "1" or "0" into
 * its entry's SGCHECK field. After every change the list is scanned and message 100020 is posted
 * to the handler, with arg1 set to 1 if any entry is checked and 0 otherwise. The subscribe
 * quantity is the smaller of the entry's maximum quantity and a per-market limit supplied through
 * setLimits.
 */
package com.galrero.pbmobile.trade.adapter;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;

public class IpoSubscribeAdapter extends BaseAdapter {
	
	private Context context;
	private JSONArray dataList;
	private Handler handler;
	
	/**
	 * Both limits start at 0, so until setLimits is called any row with a non-negative maximum
	 * quantity shows 0.
	 */
	private int szseLimit = 0;
	private int otherMarketLimit = 0;

	public IpoSubscribeAdapter(Context context, JSONArray list, Handler handler) {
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
	
	/**
	 * Rows already on screen keep their old quantity until getView binds them again.
	 */
	public void setLimits(int szseLimit, int otherMarketLimit) {
		this.szseLimit = szseLimit;
		this.otherMarketLimit = otherMarketLimit;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubscribeViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new SubscribeViewHolder();

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.pb_gg_xgsg_sg_listview, null);

			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.tv_xg_check);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_xg_name);
			viewHolder.codeText = (TextView) convertView.findViewById(R.id.tv_xg_code);
			viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_xg_price);
			viewHolder.maxQuantityText = (TextView) convertView.findViewById(R.id.tv_xg_maxsl);
			viewHolder.subscribeQuantityText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_xg_sgsl);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SubscribeViewHolder) convertView.getTag();
		}

		JSONObject conditionConfig = (JSONObject) dataList.get(position);

		// The new listener must be attached before setChecked below. Otherwise a recycled view's
		// old listener would fire and write this row's checked state into the entry of the row the
		// view showed before.
		viewHolder.checkBox.setOnCheckedChangeListener(new SubscribeCheckListener(position, viewHolder));

		String checkFlag = conditionConfig.getAsString("SGCHECK"); // 是否选中，1选中，0未选
		// Any non-null value other than "0" shows as checked, while the scan in the listener
		// counts only an exact "1".
		if (checkFlag!=null && !checkFlag.equals("0"))
			viewHolder.checkBox.setChecked(true);
		else 
			viewHolder.checkBox.setChecked(false);

		String name = conditionConfig.getAsString("513"); // 股票名称
		viewHolder.nameText.setText(name);
		// 股票代码
		String code = conditionConfig.getAsString("512");
		viewHolder.codeText.setText(code);
		// 申购价格
		String price = conditionConfig.getAsString("562");
		viewHolder.priceText.setText(price + context.getResources().getString(R.string.IDS_GP_Yuan));
		// 最大申购数量
		String maxQuantity = conditionConfig.getAsString("563");
		viewHolder.maxQuantityText.setText(maxQuantity + context.getResources().getString(R.string.IDS_GP_Gu));
		// 申购数量
		int amount = 0;
		// A market of exactly "SZSE-A" uses szseLimit; any other market, or a missing one, uses
		// otherMarketLimit.
		String strMarketID = conditionConfig.getAsString("54");
		int maxQuantityInt = PbSTD.StringToInt(maxQuantity);
		//深圳市场限制
		if (strMarketID!=null && strMarketID.equals("SZSE-A")) {
			// This takes the minimum of the two values. For example, with a maximum of 8000 and
			// szseLimit 5000 the row shows 5000; with a maximum of 3000 it shows 3000.
			if (maxQuantityInt >= this.szseLimit) {
				amount = this.szseLimit;
			} else {
				amount = maxQuantityInt;
			}
		} else {
			if (maxQuantityInt >= this.otherMarketLimit) {
				amount = this.otherMarketLimit;
			} else {
				amount = maxQuantityInt;
			}
		}
		
		viewHolder.subscribeQuantityText.setText(String.valueOf(amount));

		return convertView;
	}
	
	class SubscribeViewHolder {
		
		CheckBox checkBox;
		
		TextView nameText;
		
		TextView codeText;
		
		TextView priceText;
		
		TextView maxQuantityText;
		
		PbAutoScaleTextView subscribeQuantityText;
	}
	
	
	/**
	 * Holds the position and holder that were current when getView last bound this checkbox, so
	 * each event updates that entry.
	 */
	class SubscribeCheckListener implements CompoundButton.OnCheckedChangeListener {

		private int position;
		private SubscribeViewHolder holder;

		public SubscribeCheckListener(int position, SubscribeViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only a change on this holder's own checkbox updates the entry, but the summary
			// message below is posted in every case.
			if (buttonView == holder.checkBox) {
				JSONObject conditionConfig = (JSONObject) dataList.get(position);
				if (isChecked) {
					conditionConfig.put("SGCHECK","1");
				}
				else {
					conditionConfig.put("SGCHECK","0");
				}
			}
			
			Message msg = handler.obtainMessage();
			msg.what = 100020;
			// Stays 0 when no entry is checked, including when the list is empty.
			msg.arg1 = 0;
			//是否有选中项
			for (int i = 0; i < dataList.size(); i++) {
				JSONObject checkConfig = (JSONObject) dataList.get(i);
				String checkFlag = checkConfig.getAsString("SGCHECK"); // 是否选中，1选中，0未选
				if (checkFlag!=null && checkFlag.equals("1")) {
					msg.arg1 = 1;
					break;
				}
			}
			handler.sendMessage(msg);
		}
	}
}
