/*
 * Renders holdings rows from a JSONArray and derives price, floating profit and profit rate for
 * each. getView reads code, market, name, quantities and cost from the row. It looks up the
 * contract's PbNameTableItem for a fallback name and the number of price decimals. When the cost,
 * the contract and a quote from the general quote store are all available, it computes profit from
 * the latest price, and missing inputs show dashes. Row taps toggle selectedPosition and send
 * message 100000 with the row index to the Handler.
 */
package com.galrero.pbmobile.trade.adapter;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONArray;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.format.ColorConfig;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.math.BigDecimal;

public class ZqPositionListAdapter extends BaseAdapter {
    public Context context;
    /**
     * -1 means no selection; it changes through setSelectedPosition and the click listener.
     */
    private int selectedPosition = -1;
    private Handler handler;

    // 当前列表中的显示的列表项
    public JSONArray items;

    public ZqPositionListAdapter(Context c, JSONArray objects, Handler h) {
        context = c;
        this.items = objects;
        handler = h;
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

    public View getView(int position, View convertView, ViewGroup parent) {
        PositionItemHolder holder;
        if(null == convertView){
            // Views are inflated and looked up once per new row and kept in the tag's holder for
            // reuse.
            synchronized (this) {
                holder = new PositionItemHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.pb_zq_trade_position_listview_item,
                        null);
                holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_name);
                holder.codeText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_code);
                holder.holdingText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_cc);
                holder.availableText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_ky);
                holder.averageText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_average);
                holder.priceText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_nowprice);
                holder.floatPnlText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_fudongyingkui_up);
                holder.floatPnlRateText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_fudongyingkui_down);


                holder.layout = convertView.findViewById(R.id.zq_trade_cc_layout);
                convertView.setTag(holder);
            }
        }else{
            holder = (PositionItemHolder) convertView.getTag();
        }

        final JSONObject jsonData = (JSONObject) items.get(position);
        String code = jsonData.getAsString("63");
        String marketid = jsonData.getAsString("54");
        holder.codeText.setText(code);//合约代码

        String strContractName = jsonData.getAsString("64");
        // The name-table lookup serves twice: it supplies the name when field 64 is null or empty,
        // and its PriceDecimal, MarketID and ContractID drive the formatting and the quote lookup
        // below.
        final PbNameTableItem pbNameTableItem = PbTradeData.GetNameTableItemFromTradeMarketAndCode(marketid, code);
        if ((strContractName==null||strContractName.isEmpty()) && pbNameTableItem != null) {
            strContractName = pbNameTableItem.ContractName;
        }
        holder.nameText.setText(strContractName);//合约名称

        String fairplaynum = jsonData.getAsString("135");//持仓数量
        // The quantity is parsed to double and cast to int, which truncates any fraction toward
        // zero: "100.00" shows "100". The same is done for the available quantity.
        fairplaynum = String.valueOf((int)PbSTD.StringToDouble(fairplaynum));
        holder.holdingText.setText(fairplaynum);

        String available = jsonData.getAsString("137");//可用数量
        available = String.valueOf((int)PbSTD.StringToDouble(available));
        holder.availableText.setText(available);

        // The number of price decimals: 3 unless the name-table item gives its PriceDecimal.
        int price = 3;
        if (pbNameTableItem!=null) {
            price = pbNameTableItem.PriceDecimal;
        }

        // Field 136 (cost, as the holdings record names it); when missing or not a number the
        // cost shows dashes.
        float fAverage = 0;
        boolean hasAverage = true;
        try {
            fAverage = Float.parseFloat(jsonData.getAsString("136"));
        } catch (Exception e) {
            hasAverage = false;
        }
        // The cost is rounded half-up to one more decimal than prices use and stored back into
        // fAverage, so the profit below uses the rounded value. Example: with 2 price decimals,
        // 12.3456 becomes 12.346.
        BigDecimal averageDec = new BigDecimal(fAverage);
        fAverage = averageDec.setScale(price + 1, BigDecimal.ROUND_HALF_UP).floatValue();//小数点后面多保留了一位
        String average = QuoteFormatter.formatFloatDecimals(fAverage, 0, price+1);// 均价
        holder.averageText.setText(hasAverage ? average : "----");

        PbStockRecord stockRecord = new PbStockRecord();
        // Price and profit appear only when the cost is known, the contract is known and quote
        // data was found; otherwise the row shows dashes.
        if (hasAverage && pbNameTableItem!= null && PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, pbNameTableItem.MarketID, pbNameTableItem.ContractID, false)) {
            float fPrice = QuoteFormatter.getFieldValue(5, stockRecord);
            // The price text uses the contract's decimal count; for example, 2 decimals and 11
            // gives "11.00".
            String priceStr = String.format("%." + price + "f", fPrice);
            holder.priceText.setText(priceStr);

            // Profit is holding quantity × (latest price − rounded cost), shown with 2 decimals.
            // Example: 100 held, cost 10.5, price 11.0 gives 50.00 and the up color; a negative
            // result uses the down color and zero the flat color.
            double fValue = PbSTD.StringToValue(fairplaynum) * (fPrice - fAverage);
            if (fValue > 0.0) {
                holder.floatPnlText.setTextColor(ColorConfig.upColor);
                holder.floatPnlRateText.setTextColor(ColorConfig.upColor);
            } else if (fValue < 0.0) {
                holder.floatPnlText.setTextColor(ColorConfig.downColor);
                holder.floatPnlRateText.setTextColor(ColorConfig.downColor);
            } else if (fValue == 0.0) {
                holder.floatPnlText.setTextColor(ColorConfig.flatColor);
                holder.floatPnlRateText.setTextColor(ColorConfig.flatColor);
            }


            StringBuilder sb = new StringBuilder();
            sb.append(String.format("%.2f", fValue));
            holder.floatPnlText.setText(sb.toString());

            BigDecimal tPrice = new BigDecimal(fPrice);
            BigDecimal openPositionPrice = new BigDecimal(fAverage);

            // Both prices are scaled by 1000, which cancels in the ratio below, so the rate equals
            // (price − cost) / cost × 100.
            BigDecimal openPositionValue2000 = openPositionPrice.multiply(new BigDecimal(1000));
            BigDecimal value2000 = tPrice.multiply(new BigDecimal(1000));

            // BigDecimal.equals compares scale too; a zero cost built from a float has scale 0, as
            // does its product with 1000, so it matches ZERO and the rate shows dashes instead of
            // dividing by zero.
            if (!openPositionValue2000.equals(BigDecimal.ZERO)) {
                try {
                    BigDecimal floatingPNLRatePBSoft2000 = (value2000.subtract(openPositionValue2000));
                    // The quotient keeps price+2 decimals, rounded half-up, before ×100. Example:
                    // price 11.0, cost 10.5, 2 decimals: 500/10500 rounds to 0.0476, ×100 gives
                    // 4.76, shown as "4.76%".
                    BigDecimal floatingPNLRateATF = floatingPNLRatePBSoft2000.divide(openPositionValue2000, price + 2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100));
                    holder.floatPnlRateText.setText(String.format("%.2f", floatingPNLRateATF) + "%");
                } catch (Exception e) {
                    holder.floatPnlRateText.setText("----");
                }
            } else {
                holder.floatPnlRateText.setText("----");
            }
        } else {
            // The colors are reset to flat here because a recycled view may still carry an up or
            // down color from another row.
            holder.priceText.setText("----");
            holder.floatPnlText.setText("----");
            holder.floatPnlRateText.setText("----");
            holder.floatPnlText.setTextColor(ColorConfig.flatColor);
            holder.floatPnlRateText.setTextColor(ColorConfig.flatColor);
        }

        // A fresh listener per bind captures the row this view now shows, so recycled views report
        // the current index.
        holder.layout.setOnClickListener(new PositionItemClickListener(position));
        return convertView;
    }

    class PositionItemHolder {
        PbAutoScaleTextView nameText;
        PbAutoScaleTextView codeText;
        PbAutoScaleTextView holdingText;
        PbAutoScaleTextView availableText;
        PbAutoScaleTextView averageText;

        PbAutoScaleTextView priceText;
        PbAutoScaleTextView floatPnlText;
        PbAutoScaleTextView floatPnlRateText;

        View layout;
    }

    class PositionItemClickListener implements View.OnClickListener {
        private int position;

        public PositionItemClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // Tapping the selected row again clears it to -1, and any other tap selects the tapped
            // row. The list refreshes and the index is sent either way.
            if (selectedPosition != -1 && selectedPosition == position) {
                selectedPosition = -1;
            } else {
                setSelectedPosition(position);
            }
            ZqPositionListAdapter.this.notifyDataSetChanged();
            // 将事件在handler中从列表视图向外传递
            if (handler != null) {
                Message m = handler.obtainMessage();
                m.what = 100000;
                m.arg1 = position;
                handler.sendMessage(m);
            }
        }
    }
}
