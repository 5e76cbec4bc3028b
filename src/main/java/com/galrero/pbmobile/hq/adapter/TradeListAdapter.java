/*
 * Binds trade detail rows. Each row shows a time formatted from an HHMMSS integer, the price in
 * the record's color, the volume, a buy or sell marker and, for other rows, a zengcang value.
 * Views are cached in a holder set as the row tag. The constructor flag hides the zengcang column
 * for every row. hideZengcangView hides only the zengcang view of the most recently inflated row,
 * which the adapter keeps in a shared field.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.format.ColorConfig;

import java.util.ArrayList;

public class TradeListAdapter extends BaseAdapter {
	public Context context = null;

	public ArrayList<PbCJListData> items = null;
	public boolean hideZengcang = false;
	public View zengcangView = null;

	public TradeListAdapter(Context context, ArrayList<PbCJListData> items,
			boolean hideZengcang) {
		this.context = context;
		this.items = items;
		this.hideZengcang = hideZengcang;

	}

	@Override
	public int getCount() {
		// items must be set before the list asks for the count.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TradeViewHolder mHolder = null;
		if (convertView != null) {
			mHolder = (TradeViewHolder) convertView.getTag();
		} else {
			synchronized (this) {
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.pb_gg_mx_listview_item, null);
				mHolder = new TradeViewHolder();
				mHolder.timeText = (TextView) convertView
						.findViewById(R.id.tv_qh_cj_time);
				mHolder.priceText = (TextView) convertView
						.findViewById(R.id.tv_qh_cj_price);
				mHolder.volumeText = (TextView) convertView.findViewById(R.id.tv_qh_xs);
				mHolder.zengcangText = (TextView) convertView.findViewById(R.id.tv_qh_zc);
				// Each newly inflated row overwrites this field, so it always refers to the last
				// row created.
				zengcangView = convertView.findViewById(R.id.tv_qh_zc);
				mHolder.kaipingText = (TextView) convertView.findViewById(R.id.tv_qh_kp);
				convertView.setTag(mHolder);
			}
		}
		PbCJListData data = items.get(position);
		// time holds hours, minutes and seconds as decimal digits. For 93005 this gives hour 9,
		// min 930 - 900 = 30 and sec 93005 - 93000 = 5, formatted below as 09:30:05.
		int hour = data.time / 10000;
		int min = (data.time) / 100 - data.time / 10000 * 100;
		int sec = data.time - (data.time) / 100 * 100;
		String strHour = "";
		String strMin = "";
		String strSec = "";
		// Each part below 10 gets a leading zero so every field is two digits.
		if (hour < 10)
			strHour = "0" + hour + ":";
		else
			strHour = hour + ":";
		if (min < 10) {
			strMin = strHour + "0" + min + ":";
		} else {
			strMin = strHour + min + ":";
		}
		if (sec < 10) {
			strSec = strMin + "0" + sec;
		} else {
			strSec = strMin + sec;
		}
		String time = strSec;
		
		mHolder.timeText.setText(String.valueOf(time));
		mHolder.priceText.setText(String.valueOf(data.now));
		mHolder.priceText.setTextColor(data.color);
		mHolder.volumeText.setText(String.valueOf(data.xianshou));
		mHolder.kaipingText.setText(data.kaiping);
		// Buy and sell rows have no zengcang value, so the cell is blanked here and only the last
		// branch below fills it; a recycled row does not keep an old value.
		mHolder.zengcangText.setText("");
		if (data.kaiping.equals("卖")){
			mHolder.kaipingText.setText("卖");
			mHolder.kaipingText.setTextColor(ColorConfig.sellColor);
			mHolder.volumeText.setTextColor(ColorConfig.sellColor);
		}else if (data.kaiping.equals("买")){
			mHolder.kaipingText.setText("买");
			mHolder.kaipingText.setTextColor(ColorConfig.buyColor);
			mHolder.volumeText.setTextColor(ColorConfig.buyColor);
		}else {
			// Visibility is set back to visible because a recycled row may have been hidden. This
			// branch covers every kaiping value other than the two markers.
			mHolder.zengcangText.setVisibility(View.VISIBLE);
			mHolder.zengcangText.setText(String.valueOf(data.zengcang));
		}
			
		// This check runs after the branches so the hide flag wins over the visible setting above.
		if (hideZengcang) {
			mHolder.zengcangText.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Does nothing until a row has been inflated.
	 */
	public void hideZengcangView() {
		if (zengcangView != null) {
			zengcangView.setVisibility(View.GONE);
		}
	}

	public static class TradeViewHolder {
		TextView timeText;
		TextView priceText;
		TextView volumeText;
		TextView zengcangText;
		TextView kaipingText;
	}

}
