/*
 * Binds name-table items to list rows that show name and code and, when a quote record is found
 * for the item, its rate from field 23 plus the lead stock's name, price and rate from the
 * record's IndexRecord. Placeholder text and color are used when no record is found or when the
 * lead stock string cannot be split. Tapping any of three row areas runs UI command 801107 with a
 * bundle carrying KEY 5 and the item's code and name.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.BaseHqFragment;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbIndexRecord;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * 板块列表适配器
 */
public class BkListAdapter extends BaseAdapter{

	private BaseHqFragment parentFragment;
	private ArrayList<PbNameTableItem> items;
	private LayoutInflater inflater;
	private Context context;
	private int mode;
	private Activity activity;
	
	private DisplayMetrics metrics;
	/**
	 * Overwritten by every getView call, so it only holds the most recently bound row; click
	 * listeners read items by position instead.
	 */
	private PbNameTableItem currentItem;

	/**
	 * Only context, activity, items and mode are kept; the inflater comes from the activity and
	 * the display metrics from the context.
	 */
	public BkListAdapter(PbMobileApplication myApplication, Context context, BaseHqFragment fragment, ArrayList<PbNameTableItem> items2, boolean pBl, int color, int mode, Activity activity) {
		this.context = context;
		this.activity = activity;
		this.items = items2;
		this.mode = mode;
		inflater = LayoutInflater.from(this.activity);
		metrics = QuoteFormatter.getDisplayMetrics(context);
	}

	public int getCount() {
		// A null list yields an empty adapter, although getView reads items without this check.
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Widths are set once per new row view; recycled views get their holder back from the tag
		// and keep their widths.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pb_hq_bk_listview_item, null);
			holder.nameLayout = (LinearLayout) convertView.findViewById(R.id.nameLayout);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.hv_item);
			holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);
			holder.nameView = (TextView) convertView.findViewById(R.id.item1);
			holder.codeView = (TextView) convertView.findViewById(R.id.item1_code);
			holder.bkRateView = (TextView) convertView.findViewById(R.id.tv_bk_zdf);
			holder.leadNameView = (TextView) convertView.findViewById(R.id.tv_detail_stock_name);
			holder.leadPriceView = (TextView) convertView.findViewById(R.id.tv_detail_stock_price);
			holder.leadRateView = (TextView) convertView.findViewById(R.id.tv_detail_stock_zdf);
			

			// Splits the screen width one third to the name column and two thirds to the item
			// area, e.g. 1080 px gives 360 and 720.
			int vpAndLlwidth=metrics.widthPixels*3/9;
			int hvwidth=metrics.widthPixels*6/9;
			ViewGroup.LayoutParams layoutParams = holder.nameLayout.getLayoutParams();
			layoutParams.width = vpAndLlwidth;
			holder.nameLayout.setLayoutParams(layoutParams);
			ViewGroup.LayoutParams hv_layoutParams = holder.itemLayout.getLayoutParams();
			hv_layoutParams.width = hvwidth;
			holder.itemLayout.setLayoutParams(hv_layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// New listeners are made on every bind so that a recycled row carries its current position
		// rather than the one it was first built for.
		holder.nameLayout.setOnClickListener(new BkItemListener(position,holder));
		holder.itemLayout.setOnClickListener(new BkItemListener(position,holder));
		holder.rightLayout.setOnClickListener(new BkItemListener(position,holder));

		currentItem = items.get(position);
		holder.nameView.setText(currentItem.ContractName);
		holder.codeView.setText(currentItem.ContractID);

		PbStockRecord stockRecord = new PbStockRecord();
		// search fills stockRecord in place and returns false when no quote exists, which leads to
		// the placeholders in the final branch.
		if (PbHQDataManager.getInstance().getHQData_Other().search(stockRecord, currentItem.MarketID, currentItem.ContractID)) {
			holder.bkRateView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 23));
			holder.bkRateView.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 23));
			PbIndexRecord indexRecord = stockRecord.IndexRecord;
			// LeadStock is split on '.' and expects a "<code>.<market>" form; with fewer than two
			// parts every field, including the rate already set above, is replaced by a
			// placeholder.
			String[] leadCodes = stockRecord.IndexRecord.LeadStock.split("\\.");
			String leadCodeString = "";
			if (leadCodes.length >= 2) {
				leadCodeString = leadCodes[0];
				int leadmarket = 0;
				// Any market part containing "SHSE" selects name table 1000; every other value
				// selects 1001.
				if (leadCodes[1].contains("SHSE")){
					leadmarket = 1000;
				}else {
					leadmarket = 1001;
				}
				PbNameTable infoTable =  PbHQDataManager.getInstance().getNameTable((short)leadmarket);
				PbNameTableItem nameTableItem = new PbNameTableItem();
				// Without a name table the item keeps its defaults, so the name and price are
				// formatted from those defaults.
				if (infoTable != null) {
					infoTable.getItemData(nameTableItem,leadmarket, leadCodeString);
				}
				String leadStockName = "";
				if (nameTableItem != null) {
					leadStockName = nameTableItem.ContractName;
				}
				// The price uses the lead stock's own decimal count and rate from the name-table
				// item, with the same raw value passed as both price arguments.
				String leadStockPrice = QuoteFormatter.formatPrice(indexRecord.LeadStockPrice, indexRecord.LeadStockPrice, nameTableItem.PriceDecimal, nameTableItem.PriceRate);
				holder.leadNameView.setText(leadStockName);
				holder.leadPriceView.setText(leadStockPrice);
				// Both lead price and lead rate are colored from field 24 of the sector record,
				// not from the lead stock's own data.
				holder.leadPriceView.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 24));
				// Two decimals plus a percent sign, e.g. 1.5 becomes "1.50%".
				holder.leadRateView.setText(String.format("%.2f",indexRecord.LeadStockUpRate) + "%");
				holder.leadRateView.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 24));
			}else {
				holder.bkRateView.setText(context.getResources().getString(R.string.IDS_novalue));
				holder.bkRateView.setTextColor(context.getResources().getColor(R.color.pb_color18));
				holder.leadNameView.setText(context.getResources().getString(R.string.IDS_novalue));
				holder.leadPriceView.setText(R.string.IDS_novalue);
				holder.leadPriceView.setTextColor(context.getResources().getColor(R.color.pb_color18));
				holder.leadRateView.setText(R.string.IDS_novalue);
				holder.leadRateView.setTextColor(context.getResources().getColor(R.color.pb_color18));
			}
		}else {
			holder.bkRateView.setText(context.getResources().getString(R.string.IDS_novalue));
			holder.bkRateView.setTextColor(context.getResources().getColor(R.color.pb_color18));
			holder.leadNameView.setText(context.getResources().getString(R.string.IDS_novalue));
			holder.leadPriceView.setText(R.string.IDS_novalue);
			holder.leadPriceView.setTextColor(context.getResources().getColor(R.color.pb_color18));
			holder.leadRateView.setText(R.string.IDS_novalue);
			holder.leadRateView.setTextColor(context.getResources().getColor(R.color.pb_color18));
		}
		
		return convertView;
	}

	class ViewHolder {
		LinearLayout rightLayout;
		LinearLayout nameLayout;
		LinearLayout itemLayout;
		TextView nameView;
		TextView codeView;
		TextView bkRateView;
		TextView leadNameView;
		TextView leadPriceView;
		TextView leadRateView;
	}


	
	
	class BkItemListener implements View.OnClickListener, View.OnTouchListener {
		private int position;
		private ViewHolder holder;

		public BkItemListener(int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {

			// Clicking any of the three areas shows the right area as pressed with the list-item
			// background.
			if (v == holder.rightLayout || v == holder.itemLayout || v == holder.nameLayout) {
					holder.rightLayout.setPressed(true);
					holder.rightLayout.setBackgroundResource(R.drawable.pb_hq_qq_list_item_color_bg);

			}
			if (v == holder.rightLayout || v == holder.itemLayout || v == holder.nameLayout) {
				PbNameTableItem currentItem = items.get(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The target screen receives the bundle under STOCKBUNDLE with KEY 5, BKCODE and
				// BKNAME.
				bundle.putInt("KEY", 5);
				bundle.putString("BKCODE", currentItem.ContractID);
				bundle.putString("BKNAME", currentItem.ContractName);
				intent.putExtra("STOCKBUNDLE", bundle);
				PbUICommand uiCommand = new PbUICommand(801107, activity, intent, false);
				PbUIManager.getInstance().execUICommand(uiCommand);
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On press-down the parent fragment's handler is unregistered; returning false lets
			// the touch continue to click handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				parentFragment.unregisterHandler();
				PbLog.d("pbQiHuoFragment", "unRegHandler");
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
			}
			return false;
		}
	}


}
