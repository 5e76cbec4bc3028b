/*
 * Binds a list of option holdings to list-view rows, one PbOption per row. The list view calls
 * getCount for the row total and getView for each visible row. getView inflates a row once, keeps
 * its child views in a ViewHolder stored as the view's tag, and refills them from the option at
 * that position on every call. setOptions replaces the shared list that later calls read. Every
 * row ends with the same fixed exercise label.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

public class OptionHoldingAdapter extends BaseAdapter {

	private int selectedPosition = -1;// 选中位置
	/**
	 * Read directly by getCount, getItem and getView, so it must be non-null before the list first
	 * binds. Changes show only when the list redraws.
	 */
	public ArrayList<PbOption> options;
	public Context context;

	// 设置数据源
	public void setOptions(ArrayList<PbOption> options) {
		this.options = options;
	}

	// 构造函数
	public OptionHoldingAdapter(Context c, ArrayList<PbOption> options) {
		context = c;
		this.options = options;
	}

	@Override
	public int getCount() {
		// 返回数据项总数
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row to reuse. A new row is inflated and
		// its children are looked up once. Later calls take the holder from the tag and skip
		// findViewById.
		if (null == convertView) {
			synchronized (this) {
				holder = new ViewHolder();
				LayoutInflater li = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.pb_trade_xingquan_listview_item,
						null);
				holder.positionName = (TextView) convertView
						.findViewById(R.id.tv_position_name);
				holder.position = (TextView) convertView
						.findViewById(R.id.tv_position);
				holder.canUse = (TextView) convertView
						.findViewById(R.id.tv_canuse);
				holder.averagePrice = (TextView) convertView
						.findViewById(R.id.tv_average);
				holder.nowPrice = (TextView) convertView
						.findViewById(R.id.tv_nowprice);
				holder.floatProfitUp = (TextView) convertView
						.findViewById(R.id.tv_fudongyingkui_up);
				holder.positionFlagImage = (ImageView) convertView.findViewById(R.id.image_position_qi);
				holder.dueDate = (TextView)convertView.findViewById(R.id.tv_position_date);
				holder.lastDays = (TextView) convertView
						.findViewById(R.id.tv_position_lastdays);
				holder.baoImage = (ImageView) convertView.findViewById(R.id.image_position_bao);
				holder.baoText = (TextView) convertView.findViewById(R.id.tv_position_bao);
				holder.statusText = (TextView) convertView.findViewById(R.id.tv_xingquan_zhuangtai);
				convertView.setTag(holder);
			}
		} else {
			// The tag was set when this row was inflated above, so it holds this adapter's
			// ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}

		PbOption option = options.get(position);
		String name = option.getMname().toString();
		ArrayList<String> strings = new ArrayList<>();
		// When splitName returns true, the first two pieces it filled are joined with a newline so
		// the name wraps onto two lines. Otherwise the full name is shown as it is.
		boolean isTwoLine = MarketTypeUtil.splitName(name, strings);
		if (isTwoLine)
			name = strings.get(0) + "\n" + strings.get(1);

		holder.positionName.setText(name);
		// Bounds come from the drawable's own minimum size because setCompoundDrawables, unlike
		// the WithIntrinsicBounds variant, draws nothing for a drawable whose bounds are empty.
		Drawable drawable = context.getResources().getDrawable(option.getImage_one());
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		holder.positionName.setCompoundDrawables(drawable, null, null, null);
		holder.position.setText(option.getMchicang());
		holder.canUse.setText(option.getMcangcha());
		holder.averagePrice.setText(option.getAverateprice());
		holder.nowPrice.setText(option.getMlatestprice());
		holder.floatProfitUp.setText(option.getFudongyk());
		// The profit text is parsed to a number and that value picks the text color, so the shown
		// string and its color come from the same field.
		int upDownColor = QuoteFormatter.getColorForSignFloat(PbSTD.StringToValue(option.getFudongyk().toString()));
		holder.floatProfitUp.setTextColor(upDownColor);
		holder.positionFlagImage.setBackgroundResource(option.getImage_two());
		holder.dueDate.setText(option.getmDueTime());
		// The cut-off is inclusive: 7 days left takes the first color and 8 days takes the second.
		// Both branches set a color so a recycled row does not keep the previous row's color.
		if(option.getDays() <= 7) {
			holder.lastDays.setTextColor(0xffd42626);
		}else {
			holder.lastDays.setTextColor(0xff0d7aff);
		}
		holder.lastDays.setText(option.getMoldtime());
		// If either flag is true, the image and text are hidden. Otherwise both are shown with
		// this option's image and text. Both branches set visibility so a row hidden for one
		// option reappears when it is reused for another.
		if(option.getMMBZ() == true||option.getBDBZ() == true) {
			holder.baoImage.setVisibility(View.GONE);
			holder.baoText.setVisibility(View.GONE);
		}else {
			holder.baoImage.setVisibility(View.VISIBLE);
			holder.baoText.setVisibility(View.VISIBLE);
			holder.baoImage.setBackgroundResource(option.getImage_three());
			holder.baoText.setText(option.getBaoZJ());
		}
		// 行权按钮
		holder.statusText.setText("点击行权");
		return convertView;
	}// getView()

	/**
	 * Holds one row's child views so getView can refill them without looking them up again.
	 */
	public static class ViewHolder {
		TextView positionName;
		TextView position;
		TextView canUse;
		TextView averagePrice;
		TextView nowPrice;
		TextView floatProfitUp;
		ImageView positionFlagImage;
		TextView dueDate;
		TextView lastDays;
		ImageView baoImage;
		TextView baoText;
		TextView statusText;
	}
}
