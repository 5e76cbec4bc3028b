/*
 * Adapts a list of stock search results for a list view. Each row shows the name with a category
 * suffix, a code, and add or delete buttons that toggle the item's membership in
 * PbSelfStockManager's self-stock list. When showFooter is set, the last position uses a second
 * view type, a clear-history row, and its data item is never bound. Rows are recycled through
 * holders stored as view tags. New click listeners are attached on every bind, capturing that
 * row's position and holder.
 */
package com.galrero.pbmobile.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.format.MarketTypeUtil;

import java.util.ArrayList;

public class PbStockSearchAdapter extends BaseAdapter implements Filterable
{

    /**
     * This is the caller's list itself, not a copy, so changes made by the caller show up here
     * after the list view is refreshed.
     */
    private ArrayList<PbStockSearchDataItem> items;
    private Context context;
    private LayoutInflater inflater;
    
    class ItemViewHolder
    {
        ImageView addButton;
        ImageView deleteButton;
        TextView nameView;
        TextView codeView;
    }

    class ClearHistoryHolder
    {
        TextView label;
    }
    
    // 为true时最后一条为清空历史记录
    private boolean showFooter = false;
    
    // The constructor.
    public PbStockSearchAdapter(Context context, ArrayList<PbStockSearchDataItem> jsonitems, boolean showFooter)
    {
        items = jsonitems;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.showFooter = showFooter;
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
    public int getItemViewType(int position)
    {
        // With showFooter and 5 items, positions 0 to 3 are type 0 and position 4 is type 1;
        // without the footer, every row uses the base adapter's default type.
        return showFooter ? (position + 1 == getCount() ? 1 : 0) : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount()
    {
        // The count must cover every type getItemViewType can return, so it is 2 only when the
        // footer type exists.
        return showFooter ? 2 : super.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        ItemViewHolder holder = null;
        ClearHistoryHolder clear = null;
        int type2 = getItemViewType(position);
        // The list view recycles rows by view type, so a reused view's tag always holds the holder
        // class matching type2.
        if (convertView == null)
        {
            synchronized (PbStockSearchAdapter.this)
            {
                switch (type2)
                {
                // holder 0 为快捷代码项
                case 0:
                    holder = new ItemViewHolder();
                    rowView = inflater.inflate(R.layout.pb_stocksearch_listview_item, null);
                    holder.addButton = (ImageView) rowView.findViewById(R.id.img_btn_item_add_minus);
                    holder.deleteButton = (ImageView) rowView.findViewById(R.id.img_btn_item_add_minus_del);
                    holder.nameView = (TextView) rowView.findViewById(R.id.tv_fast_search_item_name);
                    holder.codeView = (TextView) rowView.findViewById(R.id.tv_fast_search_item_code);
                    rowView.setTag(holder);
                    break;
                // holder 1 为清空历史项
                case 1:
                    clear = new ClearHistoryHolder();
                    rowView = inflater.inflate(R.layout.pb_stocksearch_item_qingkongjl, null);
                    clear.label = rowView.findViewById(R.id.tv_clear_history);
                    rowView.setTag(clear);
                    break;
                }

            }
        }
        else
        {
         switch (type2)
            {
            case 0:
                holder = (ItemViewHolder) rowView.getTag();
                break;
            case 1:
                clear = (ClearHistoryHolder) rowView.getTag();
                break;
            }
        }
        // Only type 0 rows are bound to data; the clear-history row keeps the text from its
        // layout.
        switch (type2)
        {
        case 0:
            PbStockSearchDataItem jsonItem = items.get(position);
            StringBuilder codeName = new StringBuilder(jsonItem.name);
            // The first matching check picks the suffix, and option is tested on the market alone.
            // An item that matches none of the checks keeps its bare name.
            if (MarketTypeUtil.isOption(jsonItem.market))
            {
                codeName.append("（期权）");
            }
            else if (MarketTypeUtil.isStock(jsonItem.market, jsonItem.groupFlag))
            {
                codeName.append("（个股）");
            }
            else if (MarketTypeUtil.isBlock(jsonItem.market, jsonItem.groupFlag))
            {
                codeName.append("（板块）");
            }
            else if (MarketTypeUtil.isIndex(jsonItem.market, jsonItem.groupFlag))
            {
                codeName.append("（指数）");
            }
            else if (MarketTypeUtil.isFutures(jsonItem.market, jsonItem.groupFlag))
            {
                codeName.append("（期货）");
            }
            else if (MarketTypeUtil.isSpot(jsonItem.market, jsonItem.groupFlag))
            {
                codeName.append("（现货）");
            }
            holder.nameView.setText(codeName.toString());
    
            String codeExt;
            // Option, stock, block and index items always show the plain code. Any other kind,
            // such as futures, shows its extcode when it is non-empty and falls back to the code
            // otherwise.
            if (MarketTypeUtil.isOption(jsonItem.market) 
                    || MarketTypeUtil.isStock(jsonItem.market, jsonItem.groupFlag)
                    || MarketTypeUtil.isBlock(jsonItem.market, jsonItem.groupFlag)
                    || MarketTypeUtil.isIndex(jsonItem.market, jsonItem.groupFlag))
            {
            	codeExt = jsonItem.code;
            }
            else if (jsonItem.extcode == null || jsonItem.extcode.isEmpty())
            {
                codeExt = jsonItem.code;
            }
            else
            {
                codeExt = jsonItem.extcode;
            }
            holder.codeView.setText(codeExt);
            
            // The button state is recomputed on every bind from live self-stock membership, keyed
            // by code and market, so a recycled row never keeps the state of its previous item.
            if (!PbSelfStockManager.getInstance().isStockExist(jsonItem.code, jsonItem.market))
            {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.addButton.setVisibility(View.INVISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            }

            // Fresh listeners replace those left from the row's previous position, so a click
            // always acts on the item currently shown.
            holder.addButton.setOnClickListener(new AddDelClickListener(position, holder));
            holder.deleteButton.setOnClickListener(new AddDelClickListener(position, holder));
            break;
        }
        return rowView;
    }
    
    class AddDelClickListener implements View.OnClickListener
    {
        private int position;
        private ItemViewHolder holder;
        public AddDelClickListener(int position, ItemViewHolder holder)
        {
            super();
            this.position = position;
            this.holder = holder;
        }
        
        @Override
        public void onClick(View v)
        {
            // The clicked view is matched against the holder's two buttons to tell add from
            // delete.
            if (v == holder.addButton)
            {
                PbCodeInfo codeInfo = new PbCodeInfo(items.get(position).market, items.get(position).code, items.get(position).groupOffset, items.get(position).name, items.get(position).groupFlag);
                ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>(1);
                list.add(codeInfo);
                // A result of zero or more means the item was added; -1 means it was already
                // present and -2 means the limit is reached. Other negative results show no
                // message.
                int errCode = PbSelfStockManager.getInstance().addSelfStock(-1, -1, "3", list);
                if (errCode >= 0)
                {
                    holder.addButton.setVisibility(View.INVISIBLE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    Toast.makeText(context, "添加到自选", Toast.LENGTH_SHORT).show();
                }
                else if (errCode == -1)
                {
                    Toast.makeText(context, "自选已存在！", Toast.LENGTH_SHORT).show();
                }
                else if (errCode == -2)
                {
                    Toast.makeText(context, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                }
            }
            else if (v == holder.deleteButton)
            {
                PbCodeInfo codeInfo = null;
                int selfStockCount = PbSelfStockManager.getInstance().getSelfStockNum();
                int index = -1;
                int i;
                // This is a linear search of the self-stock list: the code must match ignoring
                // case and the market must match exactly, and null entries are skipped. index
                // stays -1 when no entry matches.
                for (i = 0; i < selfStockCount; i++)
                {
                    codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                    if (null == codeInfo)
                    {
                        continue;
                    }
                    if (items.get(position).code.equalsIgnoreCase(codeInfo.ContractID) && items.get(position).market == codeInfo.MarketID)
                    {
                        index = i;
                        break;
                    }
                }
                codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(index);
                int errCode = PbSelfStockManager.getInstance().delSelfStock(-1, -1, "3", codeInfo);
                // Only a successful delete flips the buttons back and shows the message; a failed
                // one changes nothing on screen.
                if (errCode >= 0)
                {
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.INVISIBLE);
                    Toast.makeText(context, "该自选已删除！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    @Override
    public Filter getFilter()
    {
        return null;
    }

}
