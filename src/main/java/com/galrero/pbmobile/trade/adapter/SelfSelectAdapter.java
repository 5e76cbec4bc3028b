/*
 * Renders watch-list contracts with live quote figures and reports taps to a caller's Handler.
 * Each bind fills a fresh PbStockRecord from the QQ quote store or the other store, chosen by
 * MarketTypeUtil.isQQMarket, then shows name, exchange code, price and change. The change is
 * colored by comparing the last price with the previous close. Tapping a row toggles
 * selectedPosition and posts message 100020 carrying the row index; getView itself does not read
 * the selection.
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
import com.galrero.uimanager.data.format.ColorConfig;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

public class SelfSelectAdapter extends BaseAdapter {
    public Context context;
    /**
     * -1 means no row is selected; the click listener moves it between -1 and a row index.
     */
    private int selectedPosition = -1;
    private Handler handler;

    private ArrayList<PbNameTableItem> items;

    public SelfSelectAdapter(Context context, ArrayList<PbNameTableItem> objects, Handler handler) {
        this.items = objects;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelfItemHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.pb_zq_xd_self_listview_item, null);
            holder = new SelfItemHolder();
            holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.pb_tv_qh_selfname);
            holder.codeText = (PbAutoScaleTextView) convertView.findViewById(R.id.pb_tv_qh_selfcode);
            holder.priceText = (TextView) convertView.findViewById(R.id.pb_tv_qh_selfxj);
            holder.changeText = (TextView) convertView.findViewById(R.id.pb_tv_qh_selfzdf);
            convertView.setTag(holder);
        } else {
            holder = (SelfItemHolder) convertView.getTag();
        }

        // 获取当前要显示的PbNameTableItem实例
        PbNameTableItem pbNameTableItem = items.get(position);
        // A new record per bind, so no quote values carry over between rows; getData fills it in
        // place and its return value is not checked here.
        final PbStockRecord stockRecord = new PbStockRecord();
        if (MarketTypeUtil.isQQMarket(pbNameTableItem.MarketID)) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, pbNameTableItem.MarketID, pbNameTableItem.ContractID, false);
        } else {
            PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, pbNameTableItem.MarketID, pbNameTableItem.ContractID, false);
        }

        holder.nameText.setText(pbNameTableItem.ContractName);
        holder.codeText.setText(pbNameTableItem.ExchContractID);

        // Field 5 of the record supplies both the price text and its color; field 23 below
        // supplies only the change text, whose color comes from the comparison further down.
        holder.priceText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 5));
        holder.priceText.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 5));

        holder.changeText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 23));

        // Looked up on every bind rather than cached at inflate time, so the holder field is
        // overwritten each time.
        holder.layout = convertView.findViewById(R.id.qq_trade_self_layout);
        int nLastClosePrice = MarketTypeUtil.getLastClosePrice(stockRecord);
        // A zero last price is replaced by the previous close, which makes the change zero and the
        // change text flat-colored. Example: last 0, close 1000 gives change 0; last 1050, close
        // 1000 gives 50 and the up color. This runs after the texts are formatted, so it only
        // affects color.
        if (stockRecord.HQRecord.nLastPrice == 0) {
            stockRecord.HQRecord.nLastPrice = nLastClosePrice;
        }

        int change = stockRecord.HQRecord.nLastPrice - nLastClosePrice;
        if (change > 0) {
            holder.changeText.setTextColor(ColorConfig.upColor);
        } else if (change < 0) {
            holder.changeText.setTextColor(ColorConfig.downColor);
        } else if (change  == 0) {
            holder.changeText.setTextColor(ColorConfig.flatColor);
        }

        // A new listener per bind captures the position this view now shows, so a recycled view
        // reports its current row, not the row it showed before.
        holder.layout.setOnClickListener(new SelfItemClickListener(position));

        return convertView;
    }

    class SelfItemHolder {
        PbAutoScaleTextView nameText;
        PbAutoScaleTextView codeText;
        TextView priceText;
        TextView changeText;

        View layout;
    }

    class SelfItemClickListener implements View.OnClickListener {
        private int position;

        public SelfItemClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // Tapping the selected row again clears the selection to -1; any other tap selects
            // that row. The message below is sent in both cases with the same row index.
            if (selectedPosition != -1 && selectedPosition == position) {
                selectedPosition = -1;
            } else {
                setSelectedPosition(position);
            }
            SelfSelectAdapter.this.notifyDataSetChanged();
            // 将事件在handler中从列表视图向外传递
            if (handler != null) {
                Message m = handler.obtainMessage();
                m.what = 100020;
                m.arg1 = position;
                handler.sendMessage(m);
            }
        }
    }
}
