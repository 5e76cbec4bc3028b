/*
 * Lists the rows of a JSONArray, showing exchange, code, name and an available quantity read from
 * numeric-string keys. Any missing value is shown as an empty string. Tapping a row toggles
 * selectedPosition and refreshes the list. It then sends the row index to the Handler as message
 * 100004.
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
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;

public class ZqKrListAdapter extends BaseAdapter {
    public Context context;
    /**
     * -1 means no selection; only setSelectedPosition and the click listener touch it.
     */
    private int selectedPosition = -1;
    private Handler handler;

    // 当前列表中的显示的列表项
    public JSONArray items;

    public ZqKrListAdapter(Context c, JSONArray objects, Handler h) {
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
        KrItemHolder holder;
        // Views are inflated once per new row and their lookups cached in the tag; recycled views
        // take the holder from the tag.
        if(null == convertView){
            synchronized (this) {
                holder = new KrItemHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.pb_zq_trade_kr_listview_item,
                        null);
                holder.exchangeText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_jysc);
                holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_zqmc);
                holder.codeText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_zqdm);//合约代码
                holder.availableText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_kysl);
                holder.layout = convertView.findViewById(R.id.zq_trade_fz_layout);
                convertView.setTag(holder);
            }
        }else{
            holder = (KrItemHolder) convertView.getTag();
        }

        // Keys 55, 512, 513 and 137 feed the exchange, code, name and available views; each null
        // value becomes an empty string before display.
        final JSONObject jsonData = (JSONObject) items.get(position);
        String strExchange = jsonData.getAsString("55");
        String strContractCode = jsonData.getAsString("512");
        String strName = jsonData.getAsString("513");
        String strAvailable = jsonData.getAsString("137");//可用数量

        if (strExchange == null) {
            strExchange = "";
        }
        holder.exchangeText.setText(strExchange);//交易所

        if (strContractCode == null) {
            strContractCode = "";
        }
        holder.codeText.setText(strContractCode);//合约代码

        if (strName == null) {
            strName = "";
        }
        holder.nameText.setText(strName);//合约名称

        if (strAvailable == null) {
            strAvailable = "";
        }
        holder.availableText.setText(strAvailable);

        // A new listener per bind carries the row this view currently shows, so recycled views
        // report the right index.
        holder.layout.setOnClickListener(new KrItemClickListener(position));
        return convertView;
    }

    class KrItemHolder {
        PbAutoScaleTextView exchangeText;
        PbAutoScaleTextView codeText;
        TextView nameText;
        PbAutoScaleTextView availableText;
        View layout;
    }

    class KrItemClickListener implements View.OnClickListener {
        private int position;

        public KrItemClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // A second tap on the selected row clears it to -1, and any other tap selects that
            // row. The index is sent in both cases.
            if (selectedPosition != -1 && selectedPosition == position) {
                selectedPosition = -1;
            } else {
                setSelectedPosition(position);
            }
            ZqKrListAdapter.this.notifyDataSetChanged();
            // 将事件在handler中从列表视图向外传递
            if (handler != null) {
                Message m = handler.obtainMessage();
                m.what = 100004;
                m.arg1 = position;
                handler.sendMessage(m);
            }
        }
    }
}
