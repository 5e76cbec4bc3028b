/*
 * Lists time-range choices as plain strings and highlights the row whose index was last set.
 * getView reuses a cached holder or inflates a new row, fills its text, and gives its container
 * one of two background colors. The color depends on whether the row's position equals
 * selectedIndex.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

/**
 * 时间筛选的适配器<br>
 * 
 */
public class TimeSelectAdapter extends BaseAdapter {

    /**
     * Kept but not read by the shown methods. Inflation goes through the inflater built in the
     * constructor.
     */
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> items;

    public TimeSelectAdapter(Context c, ArrayList<String> items) {
        inflater = LayoutInflater.from(c);
        context = c;
        this.items = items;
    }

    @Override
    public int getCount() {

        return items.size();

    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Starts at -1, which matches no position, so no row is highlighted until setSelectedIndex is
     * called.
     */
    private int selectedIndex = -1; // 选中位置

    /**
     * Only stores the index. The new highlight appears after the caller makes the list redraw, for
     * example with notifyDataSetChanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (null == convertView) {
            synchronized (this) {
                // 构造一个DataHolder，用于保存每个textView的引用，这个方法好处，就是现在拿到的convertView里面的textView都是空的，那么给这些view设置text后
                // 其他的一些字段可以把holder对应起来，对应起来以后，可以看到每个item都可以供holder定义的字段取出来，取出来以后就可以设置了
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_trade_sj_list_item, null);
                holder.timeText = (TextView) convertView.findViewById(R.id.zq_sj);
                holder.container = (LinearLayout) convertView.findViewById(R.id.tv_qq_sj);
                convertView.setTag(holder);
            }
        } else {
            // 取出holder
            holder = (ViewHolder) convertView.getTag();
        }

        // Every row gets one of the two backgrounds, so a recycled row that was highlighted
        // returns to the lighter shade (247 against 230 per channel).
        if (selectedIndex == position) {
            holder.container.setBackgroundColor(Color.rgb(230, 230, 236));
        } else {
            holder.container.setBackgroundColor(Color.rgb(247, 247, 250));
        }

        String name = items.get(position);
        holder.timeText.setText(name);
        return convertView;
    }

    class ViewHolder {
        TextView timeText;
        LinearLayout container;
    }

}
