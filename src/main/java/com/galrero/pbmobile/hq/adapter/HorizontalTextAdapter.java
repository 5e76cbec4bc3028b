/*
 * Feeds a horizontal list with one text cell per string, sizing every cell to an equal share of
 * the screen width. The share count is fixed in the constructor from the requested columns, the
 * item count and a cap of five, so a short list fits across the screen. The cell at the selected
 * position gets an underline drawable and a highlight color; setSelectedPosition only moves that
 * index.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbHorizontalListView;

import java.util.List;

public class HorizontalTextAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	private List<String> items = null;
	private DisplayMetrics metrics = null;
	private int columns = 0;
	private int selectedPosition = 0; // 选中的位置

	public static  DisplayMetrics getDisplayMetrics(Context c) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Context applicationContext = c.getApplicationContext();
        displayMetrics = applicationContext.getResources().getDisplayMetrics();

        return displayMetrics;
    }
	public HorizontalTextAdapter(Context context, List<String> items,
			PbHorizontalListView listview, int columns) {
		super();
		this.items = items;
		this.context = context;
		this.metrics = getDisplayMetrics(context);
		// The list must not be null here because its size is read. The count is cut to the item
		// count and then capped at five: asking for 8 columns with 3 items gives 3, and with 10
		// items gives 5.
		if(columns > items.size()){
			columns = items.size();
		}
		columns = columns < 5? columns:5;
		this.columns = columns;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list or a position at or past the count yields null instead of an item.
		return this.items == null ? null : (position >= getCount() ? null
				: this.items.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HorizontalTextViewHolder holder = null;
		if (convertView == null) {
			holder = new HorizontalTextViewHolder();
			convertView = this.inflater.inflate(
					R.layout.pb_hq_t_view_hlv_item, null);
			holder.textView = (PbAutoScaleTextView) convertView.findViewById(R.id.hlv_tv);
			convertView.setTag(holder);
		} else {
			holder = (HorizontalTextViewHolder) convertView.getTag();
		}
		ViewGroup.LayoutParams params = holder.textView.getLayoutParams();
		// With 1080 pixels and 5 columns each cell is 1080 / 5 = 216 pixels wide; integer division
		// drops any remainder.
		params.width = 1 * metrics.widthPixels / this.columns;
		holder.textView.setText(this.items.get(position));

		// Both branches reset the drawable and the text color, since a recycled cell may still
		// show another row's highlight.
		if (position == this.selectedPosition) {
			Drawable longLine = context.getResources().getDrawable(R.drawable.pb_hq_blue_gdt_long);
            longLine.setBounds(0, 0, longLine.getMinimumWidth(), longLine.getMinimumHeight());
			holder.textView.setCompoundDrawables(null, null, null, longLine);
			holder.textView.setTextColor(context.getResources().getColorStateList(R.color.pb_color1));
		} else {
			holder.textView.setCompoundDrawables(null, null, null, null);
			holder.textView.setTextColor(context.getResources().getColorStateList(R.color.pb_color18));
		}
		return convertView;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	private static class HorizontalTextViewHolder {
		private PbAutoScaleTextView textView;
	}
}
