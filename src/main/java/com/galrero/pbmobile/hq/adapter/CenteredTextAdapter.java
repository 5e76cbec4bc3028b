/*
 * Feeds a horizontal list with one text cell per string, each cell sized to a share of the screen
 * width and centered. The width comes from the application display metrics, read once in the
 * constructor, divided by the column count with a ceiling of four shares. The cell at the selected
 * position gets an underline drawable and a highlight color, and every other cell is reset.
 * Callers move the highlight with setSelectedPosition and then need the list to redraw.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbHorizontalListView;

import java.util.List;

public class CenteredTextAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	private List<String> items = null;
	private DisplayMetrics metrics = null;
	private int columns = 0;
	private int selectedPosition = 0; // 选中的位置

	/**
	 * Reads the metrics from the application context's resources, and the freshly created instance
	 * is replaced by that result.
	 */
	public static  DisplayMetrics getDisplayMetrics(Context c) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Context applicationContext = c.getApplicationContext();
        displayMetrics = applicationContext.getResources().getDisplayMetrics();

        return displayMetrics;
    }
	public CenteredTextAdapter(Context context, List<String> items,
			PbHorizontalListView listview, int columns) {
		super();
		this.items = items;
		this.context = context;
		this.metrics = getDisplayMetrics(context);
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
		CenteredTextViewHolder holder = null;
		if (convertView == null) {
			holder = new CenteredTextViewHolder();
			convertView = this.inflater.inflate(
					R.layout.pb_hq_t_view_hlv_item, null);
			holder.textView = (PbAutoScaleTextView) convertView.findViewById(R.id.hlv_tv);
			convertView.setTag(holder);
		} else {
			holder = (CenteredTextViewHolder) convertView.getTag();
		}
		// The width is written into the view's existing layout params object, so the change
		// applies when the view is next laid out. With 1080 pixels, 3 columns give 360 each, while
		// 6 columns hit the ceiling and give 1080 / 4 = 270.
		ViewGroup.LayoutParams params = holder.textView.getLayoutParams();
		params.width = 1 * metrics.widthPixels / this.columns;

		if (columns >= 4) {
			params.width = 1 * metrics.widthPixels / 4;
			holder.textView.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
		} else {
			params.width = 1 * metrics.widthPixels / this.columns;
			holder.textView.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
		}
		holder.textView.setText(this.items.get(position));
		// Both branches set the drawable and the color because a recycled view may still carry the
		// highlight of the row it showed before.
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
	
	/**
	 * Only stores the index; cells change only when getView runs again.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	private static class CenteredTextViewHolder {
		private PbAutoScaleTextView textView;
	}
}
