/*
 * Lists PbCodeInfo contracts, taking each row's displayed name from one of two quote data sources
 * chosen by useQqQuote. When showButtons is set, each row shows either an add or a delete button,
 * depending on whether PbSelfStockManager already holds that contract. ToggleClickListener
 * performs the add or delete, flips the row's buttons on success, and shows a toast with the
 * result.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;

public class SelectCodeAdapter extends BaseAdapter
{

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<PbCodeInfo> codes;
	
	/**
	 * Set from the constructor's isAdd flag; when false, both buttons are GONE and no click
	 * listeners are attached.
	 */
	private boolean showButtons;
	/**
	 * Chooses getHQData_QQ when true and getHQData_QHQQ otherwise for the name lookup in getView.
	 */
	private boolean useQqQuote;

	public SelectCodeAdapter(Context context, ArrayList<PbCodeInfo> list,
			boolean isAdd, boolean useQq)
	{

		this.context = context;
		this.codes = list;
		this.inflater = LayoutInflater.from(context);
		this.showButtons = isAdd;
		this.useQqQuote = useQq;

	}

	@Override
	public int getCount()
	{
		return codes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return codes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder;
		if (convertView == null)
		{
			synchronized (this)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pb_trade_qq_select_option_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.item1);
				holder.addButton = (ImageView) convertView.findViewById(R.id.img_btn_qq_self_add);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.img_btn_qq_self_del);
				convertView.setTag(holder);
			}
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		PbCodeInfo item = codes.get(position);
		// Exactly one button is VISIBLE, and the other is INVISIBLE so it keeps its space; GONE is
		// used only when buttons are off.
		if (showButtons)
		{
			boolean isExist = PbSelfStockManager.getInstance().isStockExist(item.ContractID, item.MarketID);
			if (!isExist)
			{
				holder.addButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.INVISIBLE);
			} else
			{
				holder.addButton.setVisibility(View.INVISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
			}
			
			holder.addButton.setOnClickListener(new ToggleClickListener(position, holder));
			holder.deleteButton.setOnClickListener(new ToggleClickListener(position, holder));
		} else
		{
			holder.addButton.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
		}

		PbHQDataManager hqManager = PbHQDataManager.getInstance();
		// A fresh record is filled by getData on each bind, and only its ContractName is shown.
		PbStockRecord stockRecord = new PbStockRecord();
		if (useQqQuote)
		{
			hqManager.getHQData_QQ().getData(stockRecord, item.MarketID, item.ContractID, false);
		}else{
			hqManager.getHQData_QHQQ().getData(stockRecord, item.MarketID, item.ContractID, false);
		}
		holder.nameText.setText(stockRecord.ContractName);

		return convertView;
	}

	class ViewHolder
	{
		TextView nameText;
		ImageView addButton;
		ImageView deleteButton;
	}

	class ToggleClickListener implements View.OnClickListener
	{
		private int position;
		private ViewHolder holder;

		public ToggleClickListener(int position, ViewHolder holder)
		{
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v)
		{
			if (v == holder.addButton)
			{
				// The self-stock list receives a new PbCodeInfo built from the row's fields, not
				// the row object itself.
				PbCodeInfo selfStock = new PbCodeInfo(codes.get(position).MarketID, codes.get(position).ContractID, codes.get(position).GroupOffset, codes.get(position).ContractName, codes.get(position).GroupFlag);

				ArrayList<PbCodeInfo> ary = new ArrayList<PbCodeInfo>(1);
				ary.add(selfStock);
				// A non-negative result counts as success; -1 and -2 each show their own toast,
				// and any other negative result shows nothing.
				int err = PbSelfStockManager.getInstance().addSelfStock(-1, -1, "3", ary);
				if (err >= 0)
				{
					holder.addButton.setVisibility(View.INVISIBLE);
					holder.deleteButton.setVisibility(View.VISIBLE);
					Toast.makeText(context, "添加到自选", Toast.LENGTH_SHORT).show();
				} else if (err == -1)
				{
					Toast.makeText(context, "自选已存在！", Toast.LENGTH_SHORT).show();
				} else if (err == -2)
				{
					Toast.makeText(context, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
				}
			} else if (v == holder.deleteButton)
			{
				int selfstockNum = PbSelfStockManager.getInstance().getSelfStockNum();
				int selfstockDelIndex = -1;
				PbCodeInfo delItem;
				// Entries are scanned in list order, skipping null entries, and the first one
				// whose ContractID matches ignoring case and whose MarketID is equal is taken.
				for (int i = 0; i < selfstockNum; i++)
				{
					delItem = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
					if (delItem == null)
						continue;
					if (codes.get(position).ContractID.equalsIgnoreCase(delItem.ContractID) && codes.get(position).MarketID == delItem.MarketID)
					{
						selfstockDelIndex = i;
						break;
					}
				}
				PbCodeInfo selfStock = PbSelfStockManager.getInstance().getSelfStockByIndex(selfstockDelIndex);
				int err = PbSelfStockManager.getInstance().delSelfStock(-1, -1, "3", selfStock);
				// On success only this row's buttons are flipped; the adapter does not call
				// notifyDataSetChanged.
				if (err >= 0)
				{
					holder.addButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setVisibility(View.INVISIBLE);

					Toast.makeText(context, "该自选已删除！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
