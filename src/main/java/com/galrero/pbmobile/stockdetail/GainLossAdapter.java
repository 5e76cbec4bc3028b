/*
 * Turns a list of PbProfitRecord values into list rows. Each row is a newly inflated layout whose
 * four text views show one record's fields as fixed-decimal numbers.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbProfitRecord;

import java.util.List;

public class GainLossAdapter extends BaseAdapter {
	private Context context;
	private List<PbProfitRecord> records;
	
	/**
	 * Replaces the held list reference; getCount and getView read whichever list is held at the
	 * moment they run.
	 */
	public void setRecords(List<PbProfitRecord> records) {
		this.records = records;
	}

	public GainLossAdapter(Context context, List<PbProfitRecord> records) {
		this.context = context;
		this.records = records;
	}
	
	@Override
	public int getCount() {
		// The list must be non-null before the adapter is used, since its size is read directly.
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is never reused, so each call builds
		// fresh views.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView1 = inflater.inflate(R.layout.pb_hq_detail_gain_loss_listview_item, null);
		TextView tv1 = (TextView)convertView1.findViewById(R.id.tv_gain_loss_analysis_tv1);
		TextView tv2 = (TextView)convertView1.findViewById(R.id.tv_gain_loss_analysis_tv2);
		TextView tv3 = (TextView)convertView1.findViewById(R.id.tv_gain_loss_analysis_tv3);
		TextView tv4 = (TextView)convertView1.findViewById(R.id.tv_gain_loss_analysis_tv4);
		PbProfitRecord item = records.get(position);
		
		tv1.setText(String.format("%.3f", item.price));
		// syl and rate are scaled by 100 and followed by a percent sign, e.g. 0.0512 becomes
		// 5.12%. The price keeps three decimals and the value in tv3 keeps two.
		tv2.setText(String.format("%.2f%s", item.syl* 100, "%"));
		tv3.setText(String.format("%.2f", item.sy));
		tv4.setText(String.format("%.2f%s", item.rate*100, "%"));

		return convertView1;
	}
	
}
