/*
 * Shows each JSONObject in a JSONArray as a row of name, code, price, volume and amount, all read
 * by fixed string keys. The four text fields each fall back to "--" when their key is absent. The
 * amount is taken from key "133" when that value is non-empty; otherwise it is computed as price
 * times volume and shown with two decimals. The array is held by reference and read on every bind.
 */
package com.galrero.pbmobile.trade.adapter;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;

public class IpoZqCalcListAdapter extends BaseAdapter {
    private Context context;
    private JSONArray ipoList;
    private Handler handler;

    public IpoZqCalcListAdapter(Context context, JSONArray ipoList, Handler h) {
        this.context = context;
        this.ipoList = ipoList;
        this.handler = h;
    }

    @Override
    public int getCount() {
        return ipoList.size();
    }

    @Override
    public Object getItem(int position) {
        return ipoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Inflates the row layout and caches its five text views in a holder only when no view is
        // recycled.
        if (convertView == null) {
            holder = new ViewHolder();

            // 加载列表项布局
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.pb_gg_xgsg_zq_listview_item, null);

            holder.nameText = (TextView) convertView.findViewById(R.id.tv_xgsg_zq_name);
            holder.codeText = (TextView) convertView.findViewById(R.id.tv_qh_cj_code);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_qh_cj_price);
            holder.volumeText = (TextView) convertView.findViewById(R.id.tv_qh_xs);
            holder.amountText = (TextView) convertView.findViewById(R.id.tv_qh_kp);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject json = (JSONObject) ipoList.get(position);
        String name = "";
        String code = "";
        String price = "";
        String volume = "";
        String amount = "";

        String tempStr = "";
        float tempFloat = 0;

        // Each field becomes "--" only when getAsString returns null. A present but empty string
        // is kept and shows as a blank cell.
        if ((json.getAsString("513")) != null) {
            name = json.getAsString("513");
        } else {
            name = "--";
        }

        if ((json.getAsString("512")) != null) {
            code = json.getAsString("512");
        } else {
            code = "--";
        }
        if ((json.getAsString("508")) != null) {
            price = json.getAsString("508");
        } else {
            price = "--";
        }

        if ((json.getAsString("487")) != null) {
            volume = json.getAsString("487");
        } else {
            volume = "--";
        }

        // Parsed from the raw JSON values, not from the display strings, so a "--" fallback never
        // reaches PbSTD.StringToValue.
        float priceFloat = PbSTD.StringToValue(json.getAsString("508"));
        float volumeFloat = PbSTD.StringToValue(json.getAsString("487"));

        tempStr = json.getAsString("133");

        // Both a null and an empty "133" fall back to computing the amount. Example: priceFloat
        // 10.5 and volumeFloat 200 give 2100.0, formatted as "2100.00". float keeps about seven
        // significant digits, so large products are rounded before formatting. String.format uses
        // the default locale, so the decimal separator follows the device settings.
        if (tempStr == null || tempStr.isEmpty()) {
            tempFloat = priceFloat * volumeFloat;
            amount = String.format("%.2f", tempFloat);
        } else {
            amount = tempStr;
        }

        // All five views are set on every bind, so a recycled row never keeps text from its
        // previous position.
        holder.nameText.setText(name);
        holder.codeText.setText(code);
        holder.priceText.setText(price);
        holder.volumeText.setText(volume);
        holder.amountText.setText(amount);

        return convertView;
    }


    class ViewHolder {
        TextView nameText;
        TextView codeText;
        TextView priceText;
        TextView volumeText;
        TextView amountText;
    }
}
