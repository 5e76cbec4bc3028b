/*
 * Shows JSON records in a five-column row layout, in one of two modes fixed at construction. In
 * detail mode a row gives the contract code, name and two quantities from keys 267 and 268, with
 * the fifth column hidden. In the other mode a row gives a name, the code, a lock or unlock label,
 * a quantity and a time text, using all five columns. Quantities are parsed with PbSTD and shown
 * as whole numbers.
 */
package com.galrero.pbmobile.trade.adapter;

import net.minidev.json.JSONObject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;

import java.util.ArrayList;

public class RecordListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<JSONObject> records;
    /**
     * Chosen once in the constructor with no setter, so every row of one adapter uses the same
     * column mapping.
     */
    private boolean showDetail;

    public RecordListAdapter(Context context, ArrayList<JSONObject> records, boolean showDetail) {
        this.context = context;
        this.records = records;
        this.showDetail = showDetail;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        // Delegates to getRecord, so both methods return the same element, and callers needing the
        // typed record can skip the cast.
        return getRecord(position);
    }

    public JSONObject getRecord(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder;
        if (convertView == null) {
            synchronized (this) {
                holder = new RecordHolder();
                convertView = ((LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.pb_lv_bdsd_item_data, null);
                holder.firstColumn = (TextView) convertView
                        .findViewById(R.id.tv_bd_item1);
                holder.secondColumn = (TextView) convertView
                        .findViewById(R.id.tv_bd_item2);
                holder.thirdColumn = (TextView) convertView
                        .findViewById(R.id.tv_bd_item3);
                holder.fourthColumn = (TextView) convertView
                        .findViewById(R.id.tv_bd_item4);
                holder.fifthColumn = (TextView) convertView
                        .findViewById(R.id.tv_bd_item5);
                convertView.setTag(holder);
            }
        } else {
            holder = (RecordHolder) convertView.getTag();
        }
        // For a position outside the list, the view comes back with whatever text it held from its
        // last use.
        if (position < getCount()) {
            JSONObject data = records.get(position);
            String contractCode = data.getAsString("63");
            if (showDetail) {
                // The fifth column's visibility is set in both modes so a recycled row never keeps
                // the other mode's state.
                holder.fifthColumn.setVisibility(View.GONE);
                String name = data.getAsString("64");
                String locked = data.getAsString("267");
                String frozen = data.getAsString("268");
                holder.firstColumn.setText(contractCode);
                holder.secondColumn.setText(name);
                // The parsed double is truncated toward zero by the int cast, so 12.9 is shown as
                // 12.
                holder.thirdColumn
                        .setText(String.valueOf((int) PbSTD.StringToDouble(locked)));
                holder.fourthColumn
                        .setText(String.valueOf((int) PbSTD.StringToDouble(frozen)));

            } else {
                String name = data.getAsString("159");
                String type = data.getAsString("261");
                String typeText = data.getAsString("264");
                String quality = data.getAsString("130");
                String dateTime = data.getAsString("157");
                holder.firstColumn.setText(name);
                holder.secondColumn.setText(contractCode);
                // A label supplied under key 264 wins; only when it is missing or empty is one
                // derived from the type under key 261.
                if (typeText == null || typeText.isEmpty()) {
                    typeText = "";
                    // String.format with %c turns 51 into "3" and 52 into "4". Any other type
                    // leaves the label empty.
                    if (String.format("%c", (char) 51).equals(type)) {
                        typeText = "锁定";
                    } else if (String.format("%c", (char) 52).equals(type)) {
                        typeText = "解锁";
                    }
                }
                holder.thirdColumn.setText(typeText);
                holder.fourthColumn
                        .setText(String.valueOf((int) PbSTD.StringToDouble(quality)));
                holder.fifthColumn.setText(dateTime);
                holder.fifthColumn.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    public static class RecordHolder {
        TextView firstColumn;
        TextView secondColumn;
        TextView thirdColumn;
        TextView fourthColumn;
        TextView fifthColumn;
    }
}
