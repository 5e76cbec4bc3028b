/*
 * Lists name-table items by their ContractName and, when showButtons is set, offers per-row add
 * and delete buttons for the self-stock list kept by PbSelfStockManager. getView chooses which
 * button is visible from isStockExist. ToggleClickListener converts the row into a PbCodeInfo to
 * add it, or searches the self-stock list for a matching contract to delete it, then flips the
 * buttons and shows a toast.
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
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbSelfStockManager;

import java.util.ArrayList;

public class SelectOptionAdapter extends BaseAdapter
{

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<PbNameTableItem> items;
	
	/**
	 * Set from isAdd; when false, both buttons are GONE and no listeners are attached.
	 */
	private boolean showButtons;
	private boolean useQqQuote;
	
	public SelectOptionAdapter(
			Context context,
			ArrayList<PbNameTableItem> list, boolean isAdd,
			boolean useQq)
	{
		this.context = context;
		this.items = list;
		this.inflater = LayoutInflater.from(context);
		this.showButtons = isAdd;
		this.useQqQuote = useQq;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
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
		
		PbNameTableItem item = items.get(position);
		// The add button is VISIBLE only when the contract is not yet in the self-stock list; the
		// unused button is INVISIBLE so the row keeps its width.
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
			
			// Listeners are recreated on each bind so that a recycled row acts on its current
			// position.
			holder.addButton.setOnClickListener(new ToggleClickListener(position, holder));
			holder.deleteButton.setOnClickListener(new ToggleClickListener(position, holder));
		} else
		{
			holder.addButton.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
		}

		holder.nameText.setText(item.ContractName);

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
				// The name-table row is copied into a PbCodeInfo, since addSelfStock takes a list
				// of PbCodeInfo.
				PbCodeInfo selfStock = new PbCodeInfo(items.get(position).MarketID, items.get(position).ContractID, items.get(position).GroupOffset, items.get(position).ContractName, items.get(position).GroupFlag);
				ArrayList<PbCodeInfo> ary = new ArrayList<PbCodeInfo>(1);
				ary.add(selfStock);
				int err = PbSelfStockManager.getInstance().addSelfStock(-1, -1, "3", ary);
				// Success is any non-negative result; -1 and -2 show distinct toasts, and other
				// negative results show nothing.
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
				// A match needs the same ContractID ignoring case and an equal MarketID; null
				// entries are skipped and the first match ends the scan.
				for (int i = 0; i < selfstockNum; i++)
				{
					delItem = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
					if (delItem == null)
						continue;
					if (items.get(position).ContractID.equalsIgnoreCase(delItem.ContractID) && (items.get(position).MarketID == delItem.MarketID))
					{
						selfstockDelIndex = i;
						break;
					}
				}
				PbCodeInfo selfStock = PbSelfStockManager.getInstance().getSelfStockByIndex(selfstockDelIndex);
				int err = PbSelfStockManager.getInstance().delSelfStock(-1, -1, "3", selfStock);
				// Only this row's buttons change; other rows show the new state after their next
				// bind.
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
