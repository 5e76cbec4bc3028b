/*
 * Binds contract rows for a list. Each row shows a contract's name and ID with spaces removed, a
 * change field in white, and an extra field whose visibility follows the public showExtra flag.
 * Views are found once per inflated row and kept in a holder set as the view's tag, so recycled
 * rows skip the lookups.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbNameTableItem;

import java.util.ArrayList;

public class ContractListAdapter extends BaseAdapter {
	public Activity activity = null;
	private ArrayList<PbNameTableItem> items = null;
	public boolean showExtra = false;

	public ContractListAdapter(Activity activity,
			ArrayList<PbNameTableItem> items) {
		this.items = items;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list or a position at or past the count yields null instead of an item.
		return items != null ? (position >= getCount() ? null : items.get(position))
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContractViewHolder mHolder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.pb_hq_lv_item_hangqing,
					null);
			mHolder = new ContractViewHolder();
			mHolder.nameText = (PbAutoScaleTextView) convertView
					.findViewById(R.id.tv_name);
			mHolder.codeText = (TextView) convertView.findViewById(R.id.tv_code);
			mHolder.zdfText = (TextView) convertView.findViewById(R.id.tv_zdf);
			mHolder.extraText = (TextView) convertView.findViewById(R.id.tv_extra);
			// The stock name and price fields live inside an included sub-layout, so they are
			// looked up through that view rather than the row root.
			View mTopStockView = convertView.findViewById(R.id.incl_topstock);
			mHolder.stockNameText = (TextView) mTopStockView.findViewById(R.id.tv_stock_name);
			mHolder.nowPriceText = (PbAutoScaleTextView) mTopStockView.findViewById(R.id.tv_detail_now_price);
			mHolder.zdText = (PbAutoScaleTextView) mTopStockView.findViewById(R.id.tv_detail_zd);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ContractViewHolder) convertView.getTag();
		}
		PbNameTableItem item = items.get(position);
		// replaceAll removes every space, so a name such as "AB 01" shows as "AB01".
		mHolder.nameText.setText(item.ContractName.replaceAll(" ", ""));
		mHolder.codeText.setText(item.ContractID.replaceAll(" ", ""));
		mHolder.zdfText.setTextColor(Color.rgb(255, 255, 255));
		// showExtra is read on every bind, so a change shows on rows as they are rebound. Both
		// branches set visibility so a recycled row does not keep the old state.
		if(showExtra){
			mHolder.extraText.setVisibility(View.VISIBLE);
		}else{
			mHolder.extraText.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ContractViewHolder {
		PbAutoScaleTextView nameText;
		TextView codeText;
		PbAutoScaleTextView nowPriceText;
		PbAutoScaleTextView zdText;
		TextView zdfText;
		TextView extraText;// 额外显示的属性
		TextView stockNameText;
	}
}
