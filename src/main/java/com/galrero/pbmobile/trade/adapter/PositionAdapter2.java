/*
 * Lists order records from a JSON array, one row each, with the contract name, a buy or sell, open
 * or close label, the price and the remaining quantity. A row click toggles the shared selected
 * position and redraws the list. Only the selected row shows its menu and wires its cancel button,
 * which shows a toast and posts message 100011 with the row's position when a handler is set. Each
 * price is reformatted with the contract's decimal count when the quote name table has the
 * contract.
 */
package com.galrero.pbmobile.trade.adapter;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.format.ColorConfig;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

public class PositionAdapter2 extends BaseAdapter {
    public Context context;
    private JSONArray records;
    /**
     * Index of the row whose menu is open, or -1 for none; getView compares each row against it to
     * decide whether that row's menu is shown.
     */
    private int selectedPosition = -1;
    private Handler handler;


    public PositionAdapter2(Context context, JSONArray records, Handler handler) {
        this.records = records;
        this.context = context;
        this.handler = handler;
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

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final PositionHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.pb_qq_kc_listview_item, null);
            holder = new PositionHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.pb_tv_qq_kcname);
            holder.typeView = (TextView) convertView.findViewById(R.id.pb_tv_qq_kclx);
            holder.priceView = (TextView) convertView.findViewById(R.id.pb_tv_qq_kcwtjg);
            holder.quantityView = (TextView) convertView.findViewById(R.id.pb_tv_qq_kcsl);
            holder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_kc_list_menu);
            holder.cancelButton = (ImageView) convertView.findViewById(R.id.tv_kc_cd);
            holder.layoutView = convertView.findViewById(R.id.qq_trade_kc_layout);
            convertView.setTag(holder);
        } else {
            holder = (PositionHolder) convertView.getTag();
        }

        final JSONObject data = (JSONObject) records.get(position);
        String contractCode = data.getAsString("63");
        String name = data.getAsString("64");
        String market = data.getAsString("54");
        String priceText = data.getAsString("129");
        String totalText = data.getAsString("130");
        String tradedText = data.getAsString("113");
        // The direction and offset must be present as numbers under keys 112 and 117, because
        // intValue is called on them directly.
        int direction = data.getAsNumber("112").intValue();
        int offsetFlag = data.getAsNumber("117").intValue();

        String contractName = "";
        // Name choice: a non-empty name is used first, split over two lines when possible. Failing
        // that, a non-empty contract code is used, and failing both, the empty string.
        if(name != null && !name.isEmpty()) {
            contractName = name;
            StringBuilder sb = new StringBuilder();
            ArrayList<String> strList = new ArrayList<String>();
            if(MarketTypeUtil.splitContractName(contractName, strList)){
                sb.append(strList.get(0)).append("\n").append(strList.get(1));
                contractName = sb.toString();
            }
        }
        else if(contractCode != null && !contractCode.isEmpty())
            contractName = contractCode;

        final String typeText = getDirectionText(direction, offsetFlag);
        final int color = getDirectionColor(direction);

        // Missing text counts as 0, and the cast drops any fraction. For example, a total of "10"
        // with "3" traded shows "7".
        final int total = totalText != null ? (int)PbSTD.StringToValue(totalText) : 0;
        final int traded = tradedText != null ? (int)PbSTD.StringToValue(tradedText) : 0;
        final String quantityText = String.valueOf(total - traded);

        final StringBuffer sbCode = new StringBuffer();
        // Only the quote code is needed here, so no name buffer is passed; the returned market ID
        // selects the name table.
        final int nMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, contractCode, sbCode, null);

        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short)nMarketID);
        if(nameTable != null){
            PbNameTableItem nameItem = new PbNameTableItem();
            // The price is reformatted with the contract's own decimal count. If the table exists
            // but the item is not found, the price is shown as the order gives it.
            if(nameTable.getItemData(nameItem, (short) nMarketID, sbCode.toString())){
                float fPriceValue = PbSTD.StringToValue(priceText);
                priceText = QuoteFormatter.formatFloatDecimals(fPriceValue, 0,nameItem.PriceDecimal);
                holder.priceView.setText(priceText);
            } else {
                holder.priceView.setText(priceText);
            }
        } else {
            holder.priceView.setText(priceText);
        }
        holder.nameView.setText(contractName);
        holder.typeView.setText(typeText);
        holder.typeView.setTextColor(color);
        holder.quantityView.setText(quantityText);

        // 点击行切换撤单菜单的显示
        holder.layoutView.setOnClickListener(new PositionRowClickListener(position));
        // Visibility is set in both branches because a recycled view may last have shown the
        // selected row.
        if (selectedPosition == position) {
            holder.menuLayout.setVisibility(View.VISIBLE);
            // The listener is handed this row's holder so it can check that the click came from
            // this row's own cancel button.
            holder.cancelButton.setOnClickListener(new PositionCancelListener(position, holder));
        } else {
            holder.menuLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    class PositionHolder {
        TextView nameView;
        TextView typeView;
        TextView priceView;
        TextView quantityView;
        RelativeLayout menuLayout;
        ImageView cancelButton;
        View layoutView;
    }

    /**
     * Direction 0 means buy and any other value means sell; offset 0 means open and any other
     * value means close. For example, direction 1 with offset 0 gives "卖开".
     */
    private String getDirectionText(int direction, int offset) {
        String typeText;
        if(direction == 0){
            if(offset == 0){
                typeText = "买开";
            }
            else{
                typeText = "买平";
            }
        }else{
            if(offset == 0){
                typeText = "卖开";
            }
            else{
                typeText = "卖平";
            }
        }

        return typeText;
    }

    /**
     * Buy (direction 0) uses the buy colour, and every other direction value uses the sell colour.
     */
    private int getDirectionColor(int direction) {
        int color;
        if (direction == 0) {
            color = ColorConfig.buyColor;
        } else {
            color = ColorConfig.sellColor;
        }
        return color;
    }

    class PositionRowClickListener implements View.OnClickListener {
        private int position;

        public PositionRowClickListener(int position) {
            this.position = position;
        }

        public void onClick(View v) {
            // Same toggle as the other adapters, but no message is posted: the redraw alone opens
            // or closes the row's menu.
            if (selectedPosition != -1 && selectedPosition == position) {
                selectedPosition = -1;
            } else {
                setSelectedPosition(position);
            }
            notifyDataSetChanged();
        }

    }

    class PositionCancelListener implements View.OnClickListener {

        private int position;
        private PositionHolder holder;

        public PositionCancelListener(int position, PositionHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        public void onClick(View v) {
            // The toast is shown even when there is no handler; the message carries only the row
            // position, so the handler must look up the record itself.
            if (v == holder.cancelButton) {
                Toast.makeText(context, "撤单", Toast.LENGTH_SHORT).show();
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 100011; // 撤单
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }

            }
        }

    }


}
