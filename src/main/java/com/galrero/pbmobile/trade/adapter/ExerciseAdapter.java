/*
 * Binds JSON records to list rows, writing one field per child of hv_xqzp_item in FIELDS order and
 * formatting the date and status columns. Column widths are set only when a row is inflated, and
 * recycled rows keep them.
 */
package com.galrero.pbmobile.trade.adapter;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.format.QuoteFormatter;

/**
 * 行权指派(当日/历史)适配器: 每行一条6107/6108记录, 11列(每列四分之一屏宽),
 * 列所在的hv_xqzp_item随PbHVListView的表头一起水平滚动.
 */
public class ExerciseAdapter extends BaseAdapter {

	// 日期, 时间, 合约代码, 合约名称, 数量, 状态, 委托号, 股东代码, 市场, 机构代码, 备注
	private static final String[] FIELDS = {"133", "159", "63", "64", "130", "156", "65", "52", "54", "161", "163"};

	public JSONArray items;
	public Activity context;
	private int columnWidth;

	// 构造函数
	public ExerciseAdapter(Activity c, JSONArray items) {
		context = c;
		this.items = items;
		// Computed once here, e.g. a 1080 px wide screen gives 270 px per column.
		columnWidth = QuoteFormatter.getDisplayMetrics(c).widthPixels / 4;
	}

	// 设置数据源
	public void setItems(JSONArray items) {
		// Only the reference is swapped; the caller must call notifyDataSetChanged for the list to
		// redraw.
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows.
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
		LinearLayout row;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.pb_trade_xqzp_listview_item, null);
			row = (LinearLayout) convertView.findViewById(R.id.hv_xqzp_item);
			// Only freshly inflated rows are sized; a recycled convertView already has these
			// widths.
			for (int i = 0; i < row.getChildCount(); i++) {
				row.getChildAt(i).getLayoutParams().width = columnWidth;
			}
		} else {
			row = (LinearLayout) convertView.findViewById(R.id.hv_xqzp_item);
		}

		JSONObject item = (JSONObject) items.get(position);
		// The loop stops at the shorter of FIELDS and the row's children; a key missing from the
		// record shows as blank.
		for (int i = 0; i < FIELDS.length && i < row.getChildCount(); i++) {
			String text = item.getAsString(FIELDS[i]);
			if (text == null) {
				text = "";
			} else if (i == 0) {
				text = QuoteFormatter.formatDateString(text);
			} else if (i == 5) {
				text = QuoteFormatter.getOrderStatusText(text);
			}
			((TextView) row.getChildAt(i)).setText(text);
		}
		return convertView;
	}
}
