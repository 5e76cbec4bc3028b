/*
 * Adapts a list of TitleSettingEntry values to rows of name, editable value and unit, taken from
 * first, second and third. Each created row keeps one ViewHolder, and its text watcher writes
 * edits straight into the entry the row currently shows. The caller's list therefore holds the
 * edited periods without the adapter needing a save call.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.TitleSettingEntry;

import java.util.ArrayList;

/**
 * 均线周期列表: 每行 "第N条 均线"、可编辑的周期和单位; 输入直接写回该行的 second, 由页面保存.
 */
public class AverageLineAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference, so edits land in the caller's own list.
     */
    private ArrayList<TitleSettingEntry> items;

    public AverageLineAdapter(Context context, ArrayList<TitleSettingEntry> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.pb_my_average_line_setting_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_average_line_name);
            holder.valueEdit = (EditText) convertView.findViewById(R.id.et_average_line_value);
            holder.unitText = (TextView) convertView.findViewById(R.id.tv_average_line_unit);
            // The watcher is attached once per created view, not on each bind, so recycled rows do
            // not collect extra watchers.
            holder.valueEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The holder's entry changes when the row is reused, so the edit goes to the
                    // row shown now.
                    if (holder.entry != null) {
                        holder.entry.setSecond(s.toString().trim());
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TitleSettingEntry entry = items.get(position);
        // setText below fires the watcher. Clearing the entry first stops the new row's text from
        // being written into the entry this reused view showed before. For example, when a view
        // moves from position 0 to position 5, entry 0 keeps its own value.
        holder.entry = null;
        holder.nameText.setText(entry.getFirst());
        holder.valueEdit.setText(entry.getSecond());
        holder.unitText.setText(entry.getThird());
        // Bound only after the text is set, so from here on user edits go to this position's
        // entry.
        holder.entry = entry;
        return convertView;
    }

    class ViewHolder {
        TextView nameText;
        EditText valueEdit;
        TextView unitText;
        /**
         * Entry shown by this view now, or null while binding.
         */
        TitleSettingEntry entry;
    }
}
