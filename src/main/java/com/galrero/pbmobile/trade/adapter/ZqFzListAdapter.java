/*
 * Shows one row per JSONObject in a JSONArray, copying fields keyed by numeric strings into the
 * row's name, code, holding, fz, pending and average views. The array is public and shared with
 * the caller, who changes it and then refreshes the list. Tapping a row toggles selectedPosition
 * between that index and -1 and refreshes the list. If a Handler was given, it also sends message
 * 100003 with the index.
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

public class ZqFzListAdapter extends BaseAdapter {
    public Context context;
    /**
     * -1 means no selection; setSelectedPosition and the row click listener change it, and getView
     * does not read it.
     */
    private int selectedPosition = -1;
    private Handler handler;

    // 当前列表中的显示的列表项
    public JSONArray items;

    public ZqFzListAdapter(Context c, JSONArray objects, Handler h) {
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
        FzItemHolder holder;
        // Views are inflated and looked up once per new row and kept in a holder in the view's
        // tag; recycled views reuse that holder.
        if(null == convertView){
            synchronized (this) {
                holder = new FzItemHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.pb_zq_trade_fz_listview_item,
                        null);
                holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_name);
                holder.codeText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_code);
                holder.holdingText = (TextView) convertView.findViewById(R.id.tv_zq_cc);
                holder.fzText = (TextView) convertView.findViewById(R.id.tv_zq_fz);
                holder.pendingText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_dqr);
                holder.averageText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_average);
                holder.layout = convertView.findViewById(R.id.zq_trade_fz_layout);
                convertView.setTag(holder);
            }
        }else{
            holder = (FzItemHolder) convertView.getTag();
        }

        // Each element must be a JSONObject or the cast throws. Values are shown as getAsString
        // returns them, with no formatting or null substitution.
        final JSONObject jsonData = (JSONObject) items.get(position);
        String strContractCode = jsonData.getAsString("512");
        String marketID = jsonData.getAsString("54");
        holder.codeText.setText(strContractCode);//合约代码

        String strContractName = jsonData.getAsString("513");
        holder.nameText.setText(strContractName);//合约名称

        String fairplaynum = jsonData.getAsString("591");//持仓
        holder.holdingText.setText(fairplaynum);

        String openaverageprice = jsonData.getAsString("602");
        holder.fzText.setText(openaverageprice);

        String todayfairplaynum = jsonData.getAsString("610");
        holder.pendingText.setText(todayfairplaynum);

        String average = jsonData.getAsString("129");// 均价
        holder.averageText.setText(average);

        // A fresh listener per bind records the row this view now shows, so recycled views report
        // the correct index.
        holder.layout.setOnClickListener(new FzItemClickListener(position));
        return convertView;
    }

    class FzItemHolder {
        PbAutoScaleTextView nameText;
        PbAutoScaleTextView codeText;
        TextView holdingText;
        TextView fzText;
        PbAutoScaleTextView pendingText;
        PbAutoScaleTextView averageText;
        View layout;
    }

    class FzItemClickListener implements View.OnClickListener {
        private int position;

        public FzItemClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // Tapping the already selected row deselects it; any other tap selects the tapped row.
            // Either way the list is refreshed and the index is sent.
            if (selectedPosition != -1 && selectedPosition == position) {
                selectedPosition = -1;
            } else {
                setSelectedPosition(position);
            }
            ZqFzListAdapter.this.notifyDataSetChanged();
            // 将事件在handler中从列表视图向外传递
            if (handler != null) {
                Message m = handler.obtainMessage();
                m.what = 100003;
                m.arg1 = position;
                handler.sendMessage(m);
            }
        }
    }
}
