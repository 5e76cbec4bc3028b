/*
 * Shows a list of trade records held in a JSON array, one row per record, with a contract name and
 * code, the latest quote price and an amount taken straight from the record. For each row, the
 * values under keys 54 and 512 are passed as the trade market and code to PbTradeData, which maps
 * them to a quote market and code. That quote market decides which quote source is read and which
 * name table supplies the name.
 */
package com.galrero.pbmobile.trade.adapter;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

public class MarginStockAdapter extends BaseAdapter {
    public Context context;
    /**
     * Held by reference, and every element is cast to JSONObject in getView, so each element must
     * be a JSONObject.
     */
    private JSONArray records;
    private int selectedPosition = -1;

    public MarginStockAdapter(Context context, JSONArray records) {
        this.records = records;
        this.context = context;
    }

    public int getCount() {
        return records.size();
    }

    public Object getItem(int position) {
        return records.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Only redraws the rows, picking up whatever the shared array holds at that moment.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MarginStockHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.pb_zq_rzrq_xqhq_listview_item, null);
            holder = new MarginStockHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_zq_name);
            holder.codeView = (TextView) convertView.findViewById(R.id.tv_zq_code);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_zxj);
            holder.amountView = (TextView) convertView.findViewById(R.id.tv_yh_amount);
            convertView.setTag(holder);
        } else {
            holder = (MarginStockHolder) convertView.getTag();
        }

        final JSONObject data = (JSONObject) records.get(position);
        final String market = data.getAsString("54");
        final String code = data.getAsString("512");
        StringBuffer sbCode = new StringBuffer();
        StringBuffer sbName = new StringBuffer();
        // The quote code is written into sbCode and the quote market ID is returned; the ID is
        // narrowed to short for PbCodeInfo.
        int nMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, sbCode, sbName);
        PbCodeInfo codeInfo = new PbCodeInfo((short) nMarketID, sbCode.toString());

        PbStockRecord stockRecord = new PbStockRecord();
        // Option markets read quote data from the QQ source, and all other markets read from the
        // general source; the record is freshly made for each row.
        if (MarketTypeUtil.isOptionMarket(codeInfo.MarketID)) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, codeInfo.MarketID, codeInfo.ContractID, false);
        } else {
            PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, codeInfo.MarketID, codeInfo.ContractID, false);
        }

        PbNameTableItem nameItem = null;
        // A market may have no name table, in which case getNameTable returns null and nameItem
        // stays null.
        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
        if(nameTable != null){
            nameItem = new PbNameTableItem();
            nameTable.getItemData(nameItem, codeInfo.MarketID, codeInfo.ContractID);
        }
        // Without a name table, the name and code views are cleared, so a recycled row does not
        // keep the text of the previous row.
        if (nameItem != null) {
            holder.nameView.setText(nameItem.ContractName);
            holder.codeView.setText(nameItem.ContractID);
        } else {
            holder.nameView.setText("");
            holder.codeView.setText("");
        }
        // The price is QuoteFormatter field 5 of the quote record, coloured by the same field,
        // while the amount is shown as the raw text under key 602.
        holder.priceView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 5));
        holder.priceView.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 5));
        holder.amountView.setText(data.getAsString("602"));

        return convertView;
    }

    class MarginStockHolder {
        TextView nameView;
        TextView codeView;
        TextView priceView;
        TextView amountView;
    }


}
