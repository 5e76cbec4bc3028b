/*
 * Binds a list of name-table option contracts to rows with a two-line name, the latest price and a
 * change value, reading each row's quote from the quote manager. The change text is coloured by
 * comparing the last price with a base price from MarketTypeUtil. When no last price has arrived,
 * the base price stands in for it. Clicking a row toggles the shared selected position and redraws
 * the list; when a handler is set, it also posts message 100020 with the row's position.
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
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.ColorConfig;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

public class OptionSelfOrderAdapter extends BaseAdapter {
    public Context context;
    private ArrayList<PbNameTableItem> items;
    /**
     * Index of the selected row, or -1 for none; it is changed only by the click listener and by
     * setSelectedPosition.
     */
    private int selectedPosition = -1;
    private Handler handler;

    class OptionSelfHolder {
        TextView nameView;
        TextView priceView;
        TextView changeView;
        View layoutView;
    }

    class OptionSelfItemClickListener implements View.OnClickListener {
        private int position;

        public OptionSelfItemClickListener(int position) {
            this.position = position;
        }

        public void onClick(View v) {

            // Clicking the row that is already selected clears the selection; clicking any other
            // row selects that row, replacing the previous choice.
            if (selectedPosition != -1 && selectedPosition == position) {
                selectedPosition = -1;
            } else {
                setSelectedPosition(position);
            }

            // The message goes out on every click, both selecting and deselecting, and arg1 always
            // holds the clicked row.
            notifyDataSetChanged();
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 100020; // 选择合约
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        }
    }

    public OptionSelfOrderAdapter(Context context, ArrayList<PbNameTableItem> items, Handler handler) {
        this.items = items;
        this.context = context;
        this.handler = handler;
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
        OptionSelfHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.pb_qq_xd_self_listview_item, null);
            holder = new OptionSelfHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.pb_tv_qh_selfname);
            holder.priceView = (TextView) convertView.findViewById(R.id.pb_tv_qh_selfxj);
            holder.changeView = (TextView) convertView.findViewById(R.id.pb_tv_qh_selfzdf);
            convertView.setTag(holder);
        } else {
            holder = (OptionSelfHolder) convertView.getTag();
        }

        PbNameTableItem info = items.get(position);
        PbStockRecord record = new PbStockRecord();
        // Option markets read QQ quote data, and all other markets read the general source,
        // filling a record that is new on each bind.
        if (MarketTypeUtil.isOptionMarket(info.MarketID)) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(record, info.MarketID, info.ContractID, false);
        } else {
            PbHQDataManager.getInstance().getHQData_Other().getData(record, info.MarketID, info.ContractID, false);
        }

        String name = info.ContractName;
        StringBuilder sb = new StringBuilder();
        ArrayList<String> strList = new ArrayList<String>();
        // When the split succeeds, the two name parts are joined with a newline; otherwise the
        // full name is shown on one line.
        if(MarketTypeUtil.splitContractName(name, strList)){
            sb.append(strList.get(0)).append("\n").append(strList.get(1));
            name = sb.toString();
        }
        holder.nameView.setText(name);
        holder.priceView.setText(QuoteFormatter.getFieldTextOf(record, 5));
        holder.priceView.setTextColor(QuoteFormatter.getFieldColor(record, 5));
        holder.changeView.setText(QuoteFormatter.getFieldTextOf(record, 17));

        // The click target is looked up on every bind and stored in the holder before the listener
        // is attached below.
        holder.layoutView = convertView.findViewById(R.id.qq_trade_self_layout);

        int guigeprice = MarketTypeUtil.getBasePrice(record);

        // 最新价
        if (record.HQRecord.nLastPrice == 0) {
            record.HQRecord.nLastPrice = guigeprice;
        }

        // 上涨或下跌
        int diff = record.HQRecord.nLastPrice - guigeprice;

        if (diff > 0) { // 涨跌大于0
            holder.changeView.setTextColor(ColorConfig.upColor);

        } else if (diff < 0) {
            holder.changeView.setTextColor(ColorConfig.downColor);
        } else if (diff == 0) {
            holder.changeView.setTextColor(ColorConfig.flatColor);
        }

        // The listener is rebuilt on every bind so that it carries this row's current position.
        holder.layoutView.setOnClickListener(new OptionSelfItemClickListener(position));

        return convertView;
    }

}
