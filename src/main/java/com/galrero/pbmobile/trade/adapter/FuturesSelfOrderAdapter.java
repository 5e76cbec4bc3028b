/*
 * Binds a list of name-table contracts to rows that show the contract name, a quote price, a
 * change value and a held amount, with quote data fetched for each row from the quote manager. The
 * quote source is chosen by market type. Rows are single-line for plain contracts. Contracts that
 * MarketTypeUtil.isFuturesOptionMarket reports for their market and group flag get double-line
 * rows, with the name split over two lines. Clicking a row toggles the shared selected position
 * and redraws the list; when a handler was given, it also posts message 100020 with the row's
 * position.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

public class FuturesSelfOrderAdapter extends BaseAdapter {
    public Context context;
    private ArrayList<PbNameTableItem> items;
    /**
     * Index of the selected row, or -1 when none is selected; it is changed by the row click
     * listener and by setSelectedPosition.
     */
    private int selectedPosition = -1;
    private Handler handler;
    /**
     * Row heights in pixels, read once in the constructor from dimension resources; the int cast
     * drops any fraction, so 48.75 becomes 48.
     */
    private int singleLineHeight;
    private int doubleLineHeight;

    /**
     * Cached as the row view's tag, so a recycled row reuses its looked-up child views instead of
     * searching for them again.
     */
    class FuturesSelfHolder {
        PbAutoScaleTextView nameView;
        PbAutoScaleTextView nameQqView;
        TextView priceView;
        TextView changeView;
        TextView holdAmountView;
        View layoutView;
    }

    /**
     * A new listener is made on every bind, so the position it holds always matches the row that
     * the view currently shows.
     */
    class FuturesItemClickListener implements View.OnClickListener {
        private int position;

        public FuturesItemClickListener(int position) {
            this.position = position;
        }

        public void onClick(View v) {

            // Toggle rule: with row 3 selected, clicking row 3 clears the selection to -1, while
            // clicking row 5 selects 5.
            if (selectedPosition != -1 && selectedPosition == position) {
                selectedPosition = -1;
            } else {
                setSelectedPosition(position);
            }

            // The redraw happens first, so the list reflects the new selection state. The message
            // is posted on every click, including one that clears the selection, and arg1 always
            // carries the clicked row, never the selection value.
            notifyDataSetChanged();
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 100020; // 选择合约
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        }
    }


    /**
     * The list is kept by reference, so later changes to it show up once the list is redrawn.
     */
    public FuturesSelfOrderAdapter(Context context, ArrayList<PbNameTableItem> items, Handler handler) {
        this.items = items;
        this.context = context;
        this.handler = handler;
        singleLineHeight = (int)context.getResources().getDimension(R.dimen.pb_newtrade_singleline_list_height);
        doubleLineHeight = (int)context.getResources().getDimension(R.dimen.pb_newtrade_doubleline_list_height);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        FuturesSelfHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.pb_qh_xd_self_listview_item, null);
            holder = new FuturesSelfHolder();
            holder.nameView = (PbAutoScaleTextView) convertView.findViewById(R.id.pb_tv_qh_selfname);
            holder.nameQqView = (PbAutoScaleTextView) convertView.findViewById(R.id.pb_tv_zx_list_qhqq_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.pb_tv_qh_selfxj);
            holder.changeView = (TextView) convertView.findViewById(R.id.pb_tv_qh_selfzd);
            holder.holdAmountView = (TextView) convertView.findViewById(R.id.pb_tv_qh_hold_amount);
            holder.layoutView = convertView.findViewById(R.id.qq_trade_self_layout);
            convertView.setTag(holder);
        } else {
            holder = (FuturesSelfHolder) convertView.getTag();
        }

        // The option-market check comes first, so an option-market contract reads QQ data even if
        // its group flag marks it as a group contract. Group contracts read QHQQ data, and all
        // others read the general source.
        PbNameTableItem info = items.get(position);
        // A fresh record is filled on each bind, so no quote from a previously shown row can carry
        // over.
        PbStockRecord record = new PbStockRecord();
        boolean isGroupContract = MarketTypeUtil.isFuturesOptionMarket(info.MarketID, info.GroupFlag);
        if (MarketTypeUtil.isOptionMarket(info.MarketID)) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(record, info.MarketID, info.ContractID, false);
        }
        else if(isGroupContract){
            PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, info.MarketID, info.ContractID, false);
        }
        else {
            PbHQDataManager.getInstance().getHQData_Other().getData(record, info.MarketID, info.ContractID, false);
        }
        String name = info.ContractName;
        if(isGroupContract){
            holder.nameView.setVisibility(View.GONE);
            holder.nameQqView.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            ArrayList<String> strList = new ArrayList<String>();
            // If the name cannot be split, the full ContractName is shown unchanged in the
            // two-line view.
            if(MarketTypeUtil.splitContractName(info.ContractName, strList)){
                sb.append(strList.get(0)).append("\n").append(strList.get(1));
                name = sb.toString();
            }
            holder.nameQqView.setText(name);
            // The height is set on every bind, in both branches, because a recycled row may last
            // have shown the other kind of contract.
            ViewGroup.LayoutParams layoutParams = holder.layoutView.getLayoutParams();
            layoutParams.height = doubleLineHeight; // 更改高度，根据名字换行
            holder.layoutView.setLayoutParams(layoutParams);
        }
        else {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameQqView.setVisibility(View.GONE);
            holder.nameView.setText(info.ContractName);
            ViewGroup.LayoutParams layoutParams = holder.layoutView.getLayoutParams();
            layoutParams.height = singleLineHeight;
            holder.layoutView.setLayoutParams(layoutParams);
        }
        // Price, change and held amount come from QuoteFormatter fields 5, 17 and 305 of the
        // record. Both the price and the change text take the colour of field 5.
        holder.priceView.setText(QuoteFormatter.getFieldTextOf(record, 5));
        holder.priceView.setTextColor(QuoteFormatter.getFieldColor(record, 5));
        holder.changeView.setText(QuoteFormatter.getFieldTextOf(record, 17));
        holder.changeView.setTextColor(QuoteFormatter.getFieldColor(record, 5));
        holder.holdAmountView.setText(QuoteFormatter.getFieldTextOf(record, 305));
        holder.layoutView.setOnClickListener(new FuturesItemClickListener(position));

        return convertView;
    }

}
