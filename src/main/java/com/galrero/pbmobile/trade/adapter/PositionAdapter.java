/*
 * Binds PbOption positions to list rows and lets at most one row show an action menu. A tap
 * anywhere on a row goes to RowClickListener, which toggles expandedPosition, rebinds the list
 * through notifyDataSetChanged, and sends message 100000. In the expanded row, the two menu
 * buttons send 100001 and 100002 through ActionClickListener. Every message carries the row
 * position in arg1. The menu appears only when expandEnabled, fixed by the constructor, is true.
 * getView also colours the floating profit by its sign and the days left by a threshold of 7.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.content.res.Resources;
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
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

//持仓页面
public class PositionAdapter extends BaseAdapter
{
	public Context context;
	/**
	 * Index of the row whose menu is open, or -1 when none is; because it is a single index,
	 * opening one row closes any other.
	 */
	private int expandedPosition = -1;
	/**
	 * When false, row taps still toggle expandedPosition and still send message 100000, but no
	 * menu is ever shown.
	 */
	private boolean expandEnabled = true;
	/**
	 * Rows are read by index on every bind, so the list must not be null and must not shrink while
	 * the list view still holds higher positions.
	 */
	public ArrayList<PbOption> options;
	private Handler handler;

	public PositionAdapter(
			Context context,
			ArrayList<PbOption> options, Handler handler, boolean expandEnable)
	{
		this.context = context;
		this.options = options;
		this.handler = handler;
		this.expandEnabled = expandEnable;
	}

	@Override
	public int getCount()
	{
		return options.size();
	}

	@Override
	public Object getItem(int position)
	{
		return options.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public static class PositionViewHolder
	{

		TextView positionName;// 期权名称
		TextView position;// 持仓
		TextView canUse;// 仓差
		TextView average;// 持仓均价
		TextView nowPrice;// 现价
		TextView floatProfit;// 浮动盈亏
		ImageView positionTypeIcon;// 持仓类型的图标
		TextView positionDate;// 到期时间
		TextView lastDays;// 剩余天数
		ImageView bondIcon;// 保证金的图标
		TextView bondText;// 保证金金额
		View clickLayout;
		RelativeLayout menuLayout;
		TextView closeButton;
		TextView reverseButton;
	}

	/**
	 * Only stores the index; the change is drawn at the next bind, which is why RowClickListener
	 * calls notifyDataSetChanged after it.
	 */
	public void setExpandedPosition(int pos)
	{
		expandedPosition = pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PositionViewHolder holder;
		if (convertView == null)
		{
			synchronized (this)
			{
				holder = new PositionViewHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.pb_trade_position_listview_item, null);
				holder.positionName = (TextView) convertView.findViewById(R.id.tv_position_name);
				holder.position = (TextView) convertView.findViewById(R.id.tv_position);
				holder.canUse = (TextView) convertView.findViewById(R.id.tv_canuse);
				holder.average = (TextView) convertView.findViewById(R.id.tv_average);
				holder.nowPrice = (TextView) convertView.findViewById(R.id.tv_nowprice);
				holder.floatProfit = (TextView) convertView.findViewById(R.id.tv_fudongyingkui_up);
				holder.positionTypeIcon = (ImageView) convertView.findViewById(R.id.image_position_qi);
				holder.positionDate = (TextView) convertView.findViewById(R.id.tv_position_date);
				holder.lastDays = (TextView) convertView.findViewById(R.id.tv_position_lastdays);
				holder.bondIcon = (ImageView) convertView.findViewById(R.id.image_position_bao);
				holder.bondText = (TextView) convertView.findViewById(R.id.tv_position_bao);
				holder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_chicang_list_menu);
				holder.closeButton = (TextView) convertView.findViewById(R.id.tv_cc_quanping);
				holder.reverseButton = (TextView) convertView.findViewById(R.id.tv_cc_fanshou);
				holder.clickLayout = convertView.findViewById(R.id.qq_trade_cc_layout);
				convertView.setTag(holder);
			}
		} else
		{
			holder = (PositionViewHolder) convertView.getTag();
		}

		PbOption option = options.get(position);

		// 名字
		holder.positionName.setText(option.getMname());
		Resources res = context.getResources();
		// getImage_one supplies a drawable resource id. Its bounds are set to its minimum size
		// because setCompoundDrawables draws a drawable at the bounds it already has.
		Drawable drawable = res.getDrawable(option.getImage_one());
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		holder.positionName.setCompoundDrawables(drawable, null, null, null);

		// 持仓
		holder.position.setText(option.getMchicang());

		// 仓差
		holder.canUse.setText(option.getMcangcha());

		// 持仓均价
		holder.average.setText(option.getAverateprice());

		// 最新价
		holder.nowPrice.setText(option.getMlatestprice());

		// 浮动盈亏
		holder.floatProfit.setText(option.getFudongyk());
		// The colour comes from parsing the same profit text that is displayed, so the text must
		// be numeric for the sign colouring to match it.
		float yingkuiValue = PbSTD.StringToValue(option.getFudongyk().toString());
		int color = QuoteFormatter.getColorForSignFloat(yingkuiValue);
		holder.floatProfit.setTextColor(color);

		// 期权类型标识
		holder.positionTypeIcon.setBackgroundResource(option.getImage_two());

		// 到期时间
		holder.positionDate.setText(option.getmDueTime());

		// 剩余天数
		if (option.getDays() <= 7)
		{
			holder.lastDays.setTextColor(0xFFD42626);
		} else
		{
			holder.lastDays.setTextColor(0xFF0D7AFF);
		}

		holder.lastDays.setText(option.getMoldtime());

		// 保证金
		if (option.getMMBZ() || option.getBDBZ())
		{
			holder.bondIcon.setVisibility(View.GONE);
			holder.bondText.setVisibility(View.GONE);
		} else
		{
			holder.bondIcon.setVisibility(View.VISIBLE);
			holder.bondText.setVisibility(View.VISIBLE);
			holder.bondIcon.setBackgroundResource(option.getImage_three());
			holder.bondText.setText(option.getBaoZJ());
		}

		holder.clickLayout.setOnClickListener(new RowClickListener(position));

		// Button listeners are attached only to the expanded row, and only while expandEnabled is
		// true.
		if (expandedPosition == position && expandEnabled)
		{
			holder.menuLayout.setVisibility(View.VISIBLE);

			holder.closeButton.setOnClickListener(new ActionClickListener(position, holder));
			holder.reverseButton.setOnClickListener(new ActionClickListener(position, holder));
		} else
		{
			holder.menuLayout.setVisibility(View.GONE);
		}

		// The reverse button's enabled state is set on every bind, whether or not the menu is
		// visible, so recycled rows do not keep a stale state.
		if (option.getBDBZ())// 是否可以反手
		{
			holder.reverseButton.setEnabled(false);
		} else
		{
			holder.reverseButton.setEnabled(true);
		}

		return convertView;
	}

	class ActionClickListener implements View.OnClickListener
	{
		private int position;
		private PositionViewHolder holder;

		public ActionClickListener(int position, PositionViewHolder holder)
		{
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v)
		{
			// Close sends message 100001 and reverse sends 100002. Each checks for a null handler.
			if (v == holder.closeButton)
			{
				if (handler != null)
				{
					Message msg = handler.obtainMessage();
					msg.what = 100001;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			} else if (v == holder.reverseButton && handler != null)
			{
				Message msg = handler.obtainMessage();
				msg.what = 100002;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		}
	}

	class RowClickListener implements View.OnClickListener
	{

		private int position;

		public RowClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			// Tapping the open row closes it, and tapping any other row moves the menu there. For
			// example, with row 2 open, tapping row 2 sets -1 and tapping row 5 sets 5.
			if (expandedPosition == -1 || expandedPosition != position)
			{
				setExpandedPosition(position);
			} else
			{
				expandedPosition = -1;
			}
			// Rebinding every visible row is what shows the new menu and hides the old one.
			notifyDataSetChanged();

			// Sent on every tap, whether it opens or closes the menu.
			if (handler != null)
			{
				Message msg = handler.obtainMessage();
				msg.what = 100000;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		}
	}
}
